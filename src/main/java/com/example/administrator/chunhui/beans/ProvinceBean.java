package com.example.administrator.chunhui.beans;

/**
 * One region of the ch picker: its name (txtarea) and the id sent for its children.
 */
public class ProvinceBean {

    private String txtarea;
    private String AreaID;

    public String getTxtarea() {
        return txtarea;
    }

    public void setTxtarea(String txtarea) {
        this.txtarea = txtarea;
    }

    public String getAreaID() {
        return AreaID;
    }

    public void setAreaID(String AreaID) {
        this.AreaID = AreaID;
    }
}
