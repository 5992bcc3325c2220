package com.zalnelin.ismartandroid2;

/**
 * The logged-in cloud account, held by iSmartApplication; null there means nobody is logged in.
 */
public class iSmartUser {

    private String email;
    private String loginID;
    private String password;
    private String userName;

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setLoginID(String loginID) {
        this.loginID = loginID;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }
}
