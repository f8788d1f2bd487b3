/*
 * Read-only login request: the type goes to the login call and the callback names the page
 * function that receives its result.
 */
package com.telvolio.webapp.modes;

/**
 * 登录请求：登录方式与页面的回调函数名
 */
public class LoginItem {
    private String type;
    private String callback;

    public String getType() {
        return type;
    }

    public String getCallback() {
        return callback;
    }
}
