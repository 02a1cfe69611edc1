// Stand-in for the Facebook SDK: a successful login's result (the token is AccessToken.getCurrentAccessToken()).
package com.facebook.login;

public class LoginResult {
}
