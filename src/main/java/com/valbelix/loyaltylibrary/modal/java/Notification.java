/*
 * Java bean with title, message and date strings; the date is plain text, not a date type, so
 * ordering or formatting needs parsing, and every field stays null until set.
 */
package com.valbelix.loyaltylibrary.modal.java;

/**
 * One alert of the user's notification list.
 */
public class Notification {
    private String title;
    private String message;
    private String date;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }
}
