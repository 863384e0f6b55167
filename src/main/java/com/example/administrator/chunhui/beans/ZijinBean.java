/*
 * Mutable pair of strings, ClassName and ApplyRefund_mark, with plain getters and setters and no
 * checks; each stays null until set and is never parsed.
 */
package com.example.administrator.chunhui.beans;

public class ZijinBean {

    private String ClassName;
    private String ApplyRefund_mark;

    public String getClassName() {
        return ClassName;
    }

    public void setClassName(String ClassName) {
        this.ClassName = ClassName;
    }

    public String getApplyRefund_mark() {
        return ApplyRefund_mark;
    }

    public void setApplyRefund_mark(String ApplyRefund_mark) {
        this.ApplyRefund_mark = ApplyRefund_mark;
    }
}
