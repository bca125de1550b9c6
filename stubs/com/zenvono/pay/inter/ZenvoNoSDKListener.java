/*
 * Stand-in for the maker's pay and sign-in SDK (not available here): the callbacks GameActivity receives.
 */
package com.zenvono.pay.inter;

public interface ZenvoNoSDKListener {

    void onInitSuccess(String pid, String rid);

    void onInitFailure(String errorMsg);

    void onLoginSuccess(String openId, String token);

    void onLoginSuccess(String userJson);

    void onLoginFailure(String errorMsg);

    void onLoginCancel();

    void onChangeUser();

    void onLogout();

    void onPreventWallowQuery(String msg);

    void onRealNameRegister(String msg);

    void onPaySuccess(String s);

    void onPayFailure(String s);

    void onPayCancel();

    void onPayUnderway(String s);

    void onNewApp(String pid, String rid);
}
