package com.example.administrator.chunhui.beans;

import java.io.Serializable;

/**
 * One item on its way to the order screen, passed in a Bundle, hence Serializable. Price and
 * Number are text that the order screen parses; CarID is "" for a direct buy.
 */
public class Shoplis implements Serializable {

    private String name;
    private String content;
    private String imgs;
    private String number;
    private String price;
    private String proID;
    private String carID;
    private String proHelpID;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getImgs() {
        return imgs;
    }

    public void setImgs(String imgs) {
        this.imgs = imgs;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getProID() {
        return proID;
    }

    public void setProID(String proID) {
        this.proID = proID;
    }

    public String getCarID() {
        return carID;
    }

    public void setCarID(String carID) {
        this.carID = carID;
    }

    public String getProHelpID() {
        return proHelpID;
    }

    public void setProHelpID(String proHelpID) {
        this.proHelpID = proHelpID;
    }
}
