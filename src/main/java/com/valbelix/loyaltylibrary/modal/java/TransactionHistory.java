package com.valbelix.loyaltylibrary.modal.java;

/**
 * One row of the transaction history: the coupon code, the points it gave and the date. Points are
 * kept as text, like the payout amounts.
 */
public class TransactionHistory {
    private String couponCode;
    private String points;
    private String date;

    public String getCouponCode() {
        return couponCode;
    }

    public void setCouponCode(String couponCode) {
        this.couponCode = couponCode;
    }

    public String getPoints() {
        return points;
    }

    public void setPoints(String points) {
        this.points = points;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }
}
