/*
 * Holds one favourite as parsed from the ch13 reply: its id, image URL, name and price text, each
 * filled by the parser through the setter named after the key. Nothing here checks or converts the
 * values.
 */
package com.example.administrator.chunhui.beans;

/**
 * One favourite from ch13. ProPric is text and is shown as given.
 */
public class MinescBean {

    private String CollID;
    private String ProImg;
    private String ProName;
    private String ProPric;

    public String getCollID() {
        return CollID;
    }

    public void setCollID(String CollID) {
        this.CollID = CollID;
    }

    public String getProImg() {
        return ProImg;
    }

    public void setProImg(String ProImg) {
        this.ProImg = ProImg;
    }

    public String getProName() {
        return ProName;
    }

    public void setProName(String ProName) {
        this.ProName = ProName;
    }

    public String getProPric() {
        return ProPric;
    }

    public void setProPric(String ProPric) {
        this.ProPric = ProPric;
    }
}
