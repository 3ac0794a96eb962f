/*
 * Holds three binding values, one each for mobile, email and username, as plain strings. Each has
 * a getter and a setter, and nothing validates or formats them.
 */
package com.melvonex.game.android.entity;

public class BindInfo {
    /**
     * The only constructor overwrites these empty-string defaults, so a null passed to it stays
     * null.
     */
    private String mobileBind     = "";
    private String emailBind      = "";
    private String usernameBind   = "";

    public BindInfo(String mobileBind, String emailBind, String usernameBind) {
        this.mobileBind = mobileBind;
        this.emailBind = emailBind;
        this.usernameBind = usernameBind;
    }

    public String getMobileBind() {
        return mobileBind;
    }

    public void setMobileBind(String mobileBind) {
        this.mobileBind = mobileBind;
    }

    public String getEmailBind() {
        return emailBind;
    }

    public void setEmailBind(String emailBind) {
        this.emailBind = emailBind;
    }

    public String getUsernameBind() {
        return usernameBind;
    }

    public void setUsernameBind(String usernameBind) {
        this.usernameBind = usernameBind;
    }
}
