/*
 * Java bean pairing a numeric id with a link and a short description; the id is a primitive long,
 * so it reads 0 until set, while both strings stay null until set.
 */
package com.valbelix.loyaltylibrary.modal.java;

public class DownloadCentre {
    private long id;
    private String link;
    private String shortDesc;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public String getShortDesc() {
        return shortDesc;
    }

    public void setShortDesc(String shortDesc) {
        this.shortDesc = shortDesc;
    }
}
