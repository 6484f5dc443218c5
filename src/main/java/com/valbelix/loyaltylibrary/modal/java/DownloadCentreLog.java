/*
 * Links a download-centre id with a user id; the centre id is a primitive long that reads 0 until
 * set, while userId is a boxed Long and may stay null.
 */
package com.valbelix.loyaltylibrary.modal.java;

public class DownloadCentreLog {
    private long downloadCenterId;
    private Long userId;

    public long getDownloadCenterId() {
        return downloadCenterId;
    }

    public void setDownloadCenterId(long downloadCenterId) {
        this.downloadCenterId = downloadCenterId;
    }

    public Long getUserId() {
        return userId;
    }

    public void setUserId(Long userId) {
        this.userId = userId;
    }
}
