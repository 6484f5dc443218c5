/*
 * Wraps a single int count, which reads 0 until setCount is called.
 */
package com.valbelix.loyaltylibrary.modal.java;

public class NotificationCount {
    private int count;

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }
}
