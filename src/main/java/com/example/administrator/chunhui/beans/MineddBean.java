/*
 * Holds one order as parsed from the ch26 reply. Each field has a setter named after the reply
 * key, so the JSON parser fills the bean by those names. All values stay text, and any numeric
 * parsing happens in the screens that read them. The nested ProlistBean holds each ordered item in
 * the same way.
 */
package com.example.administrator.chunhui.beans;

import java.util.List;

/**
 * One order from ch26, as text. State is the order state code ("0" to "6") and must be present;
 * prolist holds the order's items.
 */
public class MineddBean {

    private String OrderID;
    private String OrderNum;
    /**
     * Kept as the server's text; AppUtil.tihuan turns its slashes into dashes for display.
     */
    private String AddDate;
    /**
     * Text, not a number, so formatting is whatever the server sends.
     */
    private String TotalAmount;
    private String State;
    /**
     * Filled from the reply's prolist array, one ProlistBean per element.
     */
    private List<ProlistBean> prolist;

    public String getOrderID() {
        return OrderID;
    }

    public void setOrderID(String OrderID) {
        this.OrderID = OrderID;
    }

    public String getOrderNum() {
        return OrderNum;
    }

    public void setOrderNum(String OrderNum) {
        this.OrderNum = OrderNum;
    }

    public String getAddDate() {
        return AddDate;
    }

    public void setAddDate(String AddDate) {
        this.AddDate = AddDate;
    }

    public String getTotalAmount() {
        return TotalAmount;
    }

    public void setTotalAmount(String TotalAmount) {
        this.TotalAmount = TotalAmount;
    }

    public String getState() {
        return State;
    }

    public void setState(String State) {
        this.State = State;
    }

    public List<ProlistBean> getProlist() {
        return prolist;
    }

    public void setProlist(List<ProlistBean> prolist) {
        this.prolist = prolist;
    }

    /**
     * One item of an order. Num is parsed as a whole number by the order list.
     */
    public static class ProlistBean {

        /**
         * Field names follow the reply's keys, including the ProPric spelling, so renaming one
         * stops it from being filled.
         */
        private String ProImg;
        private String ProName;
        private String ProFunction;
        private String Num;
        private String ProPric;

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

        public String getProFunction() {
            return ProFunction;
        }

        public void setProFunction(String ProFunction) {
            this.ProFunction = ProFunction;
        }

        public String getNum() {
            return Num;
        }

        public void setNum(String Num) {
            this.Num = Num;
        }

        public String getProPric() {
            return ProPric;
        }

        public void setProPric(String ProPric) {
            this.ProPric = ProPric;
        }
    }
}
