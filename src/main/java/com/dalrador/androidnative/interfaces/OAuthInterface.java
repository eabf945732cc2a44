/*
 * Login callbacks: success passes a token string, failure passes an error string.
 */
package com.dalrador.androidnative.interfaces;

public interface OAuthInterface {
    void onOAuthLoginSuccess(String token);
    void onOAuthLoginFailure(String error);
}
