/*
 * Holds one saved delivery address as parsed from the ch5 reply. Each setter matches a reply key
 * by name, so the JSON parser fills the bean, and every value stays text. The three region names
 * and UserAdder arrive as separate fields for the screens to combine.
 */
package com.example.administrator.chunhui.beans;

/**
 * One delivery address from ch5, as text. The region names come resolved from the server.
 */
public class MinedizhiBean {

    /**
     * Text id of this address as sent by the server.
     */
    private String AdderID;
    private String UserName;
    private String UserPhone;
    private String ProvinceName;
    private String CityName;
    private String AreaName;
    /**
     * Kept apart from the region names, so a display line has to join all four.
     */
    private String UserAdder;

    public String getAdderID() {
        return AdderID;
    }

    public void setAdderID(String AdderID) {
        this.AdderID = AdderID;
    }

    public String getUserName() {
        return UserName;
    }

    public void setUserName(String UserName) {
        this.UserName = UserName;
    }

    public String getUserPhone() {
        return UserPhone;
    }

    public void setUserPhone(String UserPhone) {
        this.UserPhone = UserPhone;
    }

    public String getProvinceName() {
        return ProvinceName;
    }

    public void setProvinceName(String ProvinceName) {
        this.ProvinceName = ProvinceName;
    }

    public String getCityName() {
        return CityName;
    }

    public void setCityName(String CityName) {
        this.CityName = CityName;
    }

    public String getAreaName() {
        return AreaName;
    }

    public void setAreaName(String AreaName) {
        this.AreaName = AreaName;
    }

    public String getUserAdder() {
        return UserAdder;
    }

    public void setUserAdder(String UserAdder) {
        this.UserAdder = UserAdder;
    }
}
