/*
 * Holds one product from a list reply. The parser fills each field through the setter named after
 * the key. ShopIntegralBean extends this class without adding fields, so any change here also
 * changes what the points mall parses.
 */
package com.example.administrator.chunhui.beans;

/**
 * One product from the ch19 and hzx19 lists. All fields are text; PID is the product's type.
 */
public class ShoplistBean {

    private String ProID;
    private String ProName;
    private String PID;
    private String ProFunction;
    private String ProImg;
    /**
     * Price text as sent; the points mall reads this same field as the points price.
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

    public String getPID() {
        return PID;
    }

    public void setPID(String PID) {
        this.PID = PID;
    }

    public String getProFunction() {
        return ProFunction;
    }

    public void setProFunction(String ProFunction) {
        this.ProFunction = ProFunction;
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
