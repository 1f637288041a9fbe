/*
 * Callback set for a plugin's init, login, account change, logout and payment results; each
 * failure callback carries an error message string.
 */
package com.rennotix.pay.inter;

public interface SDKPluginListener {
    public void onInitSuccess();

    public void onInitFailure(String errorMessage);

    public void onLoginSuccess(String userName, String userID);

    public void onLoginFailure(String errorMessage);

    public void onLoginCancel();

    public void onChangeUser();

    public void onLogout();

    public void onPaySuccess(String orderID);

    public void onPayFailure(String errorMessage);

    public void onPayCancel();
}
