/*
 * Holds five values as plain fields behind getters and setters: a coupon string, a mobile number,
 * a login user id, a coupon-or-text message and a reported-through label; each setter stores its
 * value as given, with no checks or conversion.
 */
package com.valbelix.loyaltylibrary.modal.java;

public class CouponVerify  {

    private String coupon;
    private String mobileNo;
    /**
     * A primitive long, so a user id that was never set reads as 0 rather than null.
     */
    private long loginUserId;
    private String couponOrTextMsg;
    private String reportedThrough;

    public String getCoupon() {
        return coupon;
    }

    public void setCoupon(String coupon) {
        this.coupon = coupon;
    }

    public String getMobileNo() {
        return mobileNo;
    }

    public void setMobileNo(String mobileNo) {
        this.mobileNo = mobileNo;
    }

    public long getLoginUserId() {
        return loginUserId;
    }

    public void setLoginUserId(long loginUserId) {
        this.loginUserId = loginUserId;
    }

    public String getCouponOrTextMsg() {
        return couponOrTextMsg;
    }

    public void setCouponOrTextMsg(String couponOrTextMsg) {
        this.couponOrTextMsg = couponOrTextMsg;
    }

    public String getReportedThrough() {
        return reportedThrough;
    }

    public void setReportedThrough(String reportedThrough) {
        this.reportedThrough = reportedThrough;
    }
}
