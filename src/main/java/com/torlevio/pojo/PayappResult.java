/*
 * Holds the result of a payment-app call as a success flag, an error message, and a user id with a
 * link key and value. Plain fields are filled through setters and read through getters, with no
 * XML mapping.
 */
package com.torlevio.pojo;

public class PayappResult {
    String userid;
    String linkkey;
    String linkval;
    String errorMessage;
    /**
     * Defaults to false until setState is called.
     */
    boolean state;


    public String getErrorMessage() {
        return errorMessage;
    }

    public String getLinkkey() {
        return linkkey;
    }

    public String getLinkval() {
        return linkval;
    }

    public String getUserid() {
        return userid;
    }

    public boolean isState() {
        return state;
    }

    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    public void setLinkkey(String linkkey) {
        this.linkkey = linkkey;
    }

    public void setLinkval(String linkval) {
        this.linkval = linkval;
    }

    public void setState(boolean state) {
        this.state = state;
    }

    public void setUserid(String userid) {
        this.userid = userid;
    }
}
