/*
 * Mutable pair of strings, ClassID and ClassName, with plain getters and setters; both stay null
 * until set, and nothing is validated.
 */
package com.example.administrator.chunhui.beans;

public class ZiTidizhiBean {

    private String ClassID;
    private String ClassName;

    public String getClassID() {
        return ClassID;
    }

    public void setClassID(String ClassID) {
        this.ClassID = ClassID;
    }

    public String getClassName() {
        return ClassName;
    }

    public void setClassName(String ClassName) {
        this.ClassName = ClassName;
    }
}
