package com.zenvono.pay.api;

import android.app.Activity;

import com.zenvono.pay.inter.ZenvoNoSDKListener;

/**
 * Android 支付开放平台接口
 * APP提供接入完成的接口，包括：登录、注销、支付
 */
public interface IDispatcher {

    public void init(Activity activity, ZenvoNoSDKListener listener);

    public void login(Activity activity);

    public void logout(Activity activity);

    public void pay(Activity activity, AFParams afMap);

    /**
     * Parameter order differs from ZenvoNoSDK.setRoleData: here serverId and serverName come first
     * and the role fields last.
     */
    public void setRoleData(Activity activity, String serverId, String serverName,
                            int roleLevel, String roleId, String roleName);

    public void changeAccount(Activity activity);
}
