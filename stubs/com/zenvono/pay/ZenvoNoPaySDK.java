// Stand-in (stubs/): the pay plugin, a sign-in and billing service; payment always answers unpaid.
package com.zenvono.pay;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.util.Log;

import com.zenvono.pay.entity.OrderInfo;
import com.zenvono.pay.inter.ZenvoNoSDKListener;

import java.util.Arrays;
import java.util.Map;
import java.util.UUID;

/**
 * Stand-in of the pay plugin, a sign-in and billing service that is not rebuilt here. ZenvoNoSDK
 * finds it by reflection. Sign-in is a guest; payment always answers unpaid; the other calls log
 * their name and arguments under the tag "ZenvoNoPaySDK".
 */
public class ZenvoNoPaySDK {

    private static final String TAG = "ZenvoNoPaySDK";
    private static final ZenvoNoPaySDK INSTANCE = new ZenvoNoPaySDK();

    private Context context;
    private ZenvoNoSDKListener listener;
    private String openId;
    private boolean debugMode;

    public static ZenvoNoPaySDK getInstance() {
        return INSTANCE;
    }

    public void init(Activity activity, ZenvoNoSDKListener listener) {
        this.context = activity.getApplicationContext();
        this.listener = listener;
        listener.onInitSuccess();
    }

    public void anfanLogin(Activity activity) {
        openId = "guest_" + UUID.randomUUID().toString().replace("-", "").substring(0, 12);
        listener.onLoginSuccess("guest", openId);
    }

    public void anfanLogout(Activity activity) {
        openId = null;
        listener.onLogout();
    }

    public void changeAccount(Activity activity) {
        openId = null;
        listener.onChangeUser();
    }

    public boolean isLogin() {
        return openId != null;
    }

    public String getOpenId() {
        return openId;
    }

    public void anFanPay(Activity activity, OrderInfo order, String cpOrderId) {
        listener.onPayFailure("unpaid: no billing service here (" + cpOrderId + ")");
    }

    public void anFanPay(Activity activity, OrderInfo order, String cpOrderId, String payAmount,
                         String productId, String productName, String productDesc, int productCount) {
        anFanPay(activity, order, cpOrderId);
    }

    public String getChannelID() {
        try {
            Object channel = context.getPackageManager().getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA).metaData.get("AF_CHANNELID");
            return channel == null ? null : channel.toString();
        } catch (Exception e) {
            return null;
        }
    }

    public void setDebugMode(boolean debug) {
        debugMode = debug;
    }

    public boolean isDebugMode() {
        return debugMode;
    }

    public void setRoleData(Activity act, String roleId, String roleName, int roleLevel, String serverId, String zoneName) {
        log("setRoleData", roleId, roleName, roleLevel, serverId, zoneName);
    }

    public void roleUpgrade(Activity act, int roleLevel, String roleCy) {
        log("roleUpgrade", roleLevel, roleCy);
    }

    public void realNameRegister(Activity act) {
        log("realNameRegister");
    }

    public void preventWallowQuery(Activity act) {
        log("preventWallowQuery");
    }

    public void resetPayStatus(Activity act) {
        log("resetPayStatus");
    }

    public void onEvent(Activity act, String eventId, Map map) {
        log("onEvent", eventId, map);
    }

    public void firstSpecialAction(Activity act, Map parseData) {
        log("firstSpecialAction", parseData);
    }

    public void secondSpecialAction(Activity act, Map parseData) {
        log("secondSpecialAction", parseData);
    }

    public void thirdSpecialAction(Activity act, Map parseData) {
        log("thirdSpecialAction", parseData);
    }

    public void anfanViewUserInfo(Activity act) {
        log("anfanViewUserInfo");
    }

    public void hideChangeAccount(boolean isHide) {
        log("hideChangeAccount", isHide);
    }

    public void openSDKActivity(Activity act, int position) {
        log("openSDKActivity", position);
    }

    private static void log(String method, Object... args) {
        Log.i(TAG, method + Arrays.toString(args));
    }
}
