// Stand-in for a sign-in service: none is available, so every sign-in answers "not signed in".
package com.standin.login;

public class LoginService {

    public static String login(String type) {
        return "not_signed_in";
    }
}
