/*
 * Mutable holder for seven string values with plain getters and setters. Nothing is validated,
 * converted or defaulted, so a getter returns null until its setter has been called.
 */
package com.example.administrator.chunhui.beans;

public class ShouyeysBean {

    /**
     * PID and ProID are separate fields, and no code here links them or checks that either is set.
     */
    private String PID;
    private String ProID;
    private String ProName;
    private String ProImg;
    private String ProSummary;
    /**
     * OrdinaryMoney and VIPMoney are both Strings, so the caller must parse them before any
     * comparison or arithmetic.
     */
    private String OrdinaryMoney;
    private String VIPMoney;

    public String getPID() {
        return PID;
    }

    public void setPID(String PID) {
        this.PID = PID;
    }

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

    public String getProSummary() {
        return ProSummary;
    }

    public void setProSummary(String ProSummary) {
        this.ProSummary = ProSummary;
    }

    public String getOrdinaryMoney() {
        return OrdinaryMoney;
    }

    public void setOrdinaryMoney(String OrdinaryMoney) {
        this.OrdinaryMoney = OrdinaryMoney;
    }

    public String getVIPMoney() {
        return VIPMoney;
    }

    public void setVIPMoney(String VIPMoney) {
        this.VIPMoney = VIPMoney;
    }
}
