/*
 * Holds one shopping-cart row as parsed from the ch22 reply. The parser fills each field through
 * the setter named after the key. The numeric fields stay strings here, so a malformed value only
 * surfaces when the cart screen parses it.
 */
package com.example.administrator.chunhui.beans;

/**
 * One cart row from ch22. Every field is text: ProPric is parsed as a decimal, Num and
 * ProInventory as whole numbers by the cart screen.
 */
public class ShoplisBean {

    /**
     * CartID, ProID and ProHelpID are three separate ids taken as given from the reply.
     */
    private String CartID;
    private String ProID;
    private String ProHelpID;
    private String ProName;
    private String ProFunction;
    private String ProImg;
    private String ProPric;
    private String Num;
    private String ProInventory;

    public String getCartID() {
        return CartID;
    }

    public void setCartID(String CartID) {
        this.CartID = CartID;
    }

    public String getProID() {
        return ProID;
    }

    public void setProID(String ProID) {
        this.ProID = ProID;
    }

    public String getProHelpID() {
        return ProHelpID;
    }

    public void setProHelpID(String ProHelpID) {
        this.ProHelpID = ProHelpID;
    }

    public String getProName() {
        return ProName;
    }

    public void setProName(String ProName) {
        this.ProName = ProName;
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

    public String getProPric() {
        return ProPric;
    }

    public void setProPric(String ProPric) {
        this.ProPric = ProPric;
    }

    public String getNum() {
        return Num;
    }

    public void setNum(String Num) {
        this.Num = Num;
    }

    public String getProInventory() {
        return ProInventory;
    }

    public void setProInventory(String ProInventory) {
        this.ProInventory = ProInventory;
    }
}
