package com.example.administrator.chunhui.beans;

/**
 * One points-mall product from ch35. OrdinaryMoney is its price in points, as text.
 */
public class ShopIntegralBean {

    private String ProID;
    private String ProName;
    private String PID;
    private String ProImg;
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

    public String getPID() {
        return PID;
    }

    public void setPID(String PID) {
        this.PID = PID;
    }

    public String getProImg() {
        return ProImg;
    }

    public void setProImg(String ProImg) {
        this.ProImg = ProImg;
    }

    public String getOrdinaryMoney() {
        return OrdinaryMoney;
    }

    public void setOrdinaryMoney(String OrdinaryMoney) {
        this.OrdinaryMoney = OrdinaryMoney;
    }
}
