/*
 * Holds four string values (month, year, an SMS amount and a points amount) with plain getters and
 * setters; amounts and dates stay as text exactly as set, and nothing here parses, formats or
 * checks them, so any numeric work falls to callers.
 */
package com.valbelix.loyaltylibrary.modal.java;

public class Payout  {
    private String month;
    private String smsAmount;
    private String pointsAmount;
    private String year;

    public String getMonth() {
        return month;
    }

    public void setMonth(String month) {
        this.month = month;
    }

    public String getSmsAmount() {
        return smsAmount;
    }

    public void setSmsAmount(String smsAmount) {
        this.smsAmount = smsAmount;
    }

    public String getPointsAmount() {
        return pointsAmount;
    }

    public void setPointsAmount(String pointsAmount) {
        this.pointsAmount = pointsAmount;
    }

    public String getYear() {
        return year;
    }

    public void setYear(String year) {
        this.year = year;
    }
}
