package com.valbelix.loyaltylibrary.modal.java;

/**
 * A coupon code's status and points, as the verify answer and as a row of the status lists.
 */
public class CouponStatus {
    private String upiCode;
    private String status;
    private String points;
    private String message;

    public String getUpiCode() {
        return upiCode;
    }

    public void setUpiCode(String upiCode) {
        this.upiCode = upiCode;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getPoints() {
        return points;
    }

    public void setPoints(String points) {
        this.points = points;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
