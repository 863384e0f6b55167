/*
 * Mutable holder for five string values with plain getters and setters and no checks, so each
 * field stays null until its setter runs.
 */
package com.example.administrator.chunhui.beans;

public class ShouyetuisonBean {

    private String ProID;
    private String ProName;
    private String ProImg;
    private String ProFunction;
    /**
     * OrdinaryMoney is a String like the rest, so the caller must do any parsing or formatting of
     * the amount; a non-numeric value passes through unchanged.
     */
    private String OrdinaryMoney;

    public String getProID() {
        return ProID;
    }

    public void setProID(String ProID) {
        this.ProID = ProID;
    }

    public String getProName() {
        return ProName;
    }

    public void setProName(String ProName) {
        this.ProName = ProName;
    }

    public String getProImg() {
        return ProImg;
    }

    public void setProImg(String ProImg) {
        this.ProImg = ProImg;
    }

    public String getProFunction() {
        return ProFunction;
    }

    public void setProFunction(String ProFunction) {
        this.ProFunction = ProFunction;
    }

    public String getOrdinaryMoney() {
        return OrdinaryMoney;
    }

    public void setOrdinaryMoney(String OrdinaryMoney) {
        this.OrdinaryMoney = OrdinaryMoney;
    }
}
