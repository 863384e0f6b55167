package com.example.administrator.chunhui.beans;

/**
 * A home menu entry: its title, its icon resource and the product type it opens ("" for the
 * entries that open something else).
 */
public class MainClassificationBean {

    private String name;
    private int img_id;
    private String proId;

    public MainClassificationBean(String name, int img_id, String proId) {
        this.name = name;
        this.img_id = img_id;
        this.proId = proId;
    }

    public String getName() {
        return name;
    }

    public int getImg_id() {
        return img_id;
    }

    public String getProId() {
        return proId;
    }
}
