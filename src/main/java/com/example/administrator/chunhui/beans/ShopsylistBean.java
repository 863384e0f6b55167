package com.example.administrator.chunhui.beans;

import java.util.List;

/**
 * A home product group: its type id and its products. Each product is a ShouyetuisonBean.
 */
public class ShopsylistBean {

    private String ProTypeID;
    private List<ShouyetuisonBean> prolist;

    public String getProTypeID() {
        return ProTypeID;
    }

    public void setProTypeID(String ProTypeID) {
        this.ProTypeID = ProTypeID;
    }

    public List<ShouyetuisonBean> getProlist() {
        return prolist;
    }

    public void setProlist(List<ShouyetuisonBean> prolist) {
        this.prolist = prolist;
    }
}
