package com.example.administrator.chunhui.beans;

/**
 * The SMS-code reply, read by Gson, so the field names must match the keys exactly. Message
 * carries the code when State is "1".
 */
public class MsgBean {

    private String State;
    private String Message;

    public String getState() {
        return State;
    }

    public void setState(String State) {
        this.State = State;
    }

    public String getMessage() {
        return Message;
    }

    public void setMessage(String Message) {
        this.Message = Message;
    }
}
