/*
 * Reports effect points. setEffectPoint prefixes caller-chosen names, passes the event and params
 * to DCTrackingEvent, then asks UploadManager to send at once with SdkCore's context. login,
 * createAccount and paymentSuccess build string-valued parameter maps under fixed _DESelf_ names,
 * so they skip the prefix.
 */
package com.dataeye.tracking.sdk.trackingAPI;

import android.text.TextUtils;

import com.dataeye.tracking.sdk.core.SdkCore;
import com.dataeye.tracking.sdk.core.component.UploadManager;
import com.dataeye.tracking.sdk.core.util.TimeProvider;

import java.util.HashMap;
import java.util.Map;

public class DCTrackingPoint {

    /**
     * 上报效果点事件
     *
     * @param eventName
     * @param params
     */
    public static void setEffectPoint(String eventName, Map params) {
        // Null or empty names are dropped before any event is reported or upload started.
        if (TextUtils.isEmpty(eventName)) {
            return;
        }

        // For example "level_up" becomes "_DET_X_level_up", while "_DESelf_Payment" passes
        // unchanged.
        if (!eventName.startsWith("_DESelf_")) {
            eventName = "_DET_X_" + eventName;
        }

        DCTrackingEvent.onEvent(eventName, params);
        // 实时上传数据
        UploadManager.upload(SdkCore.getContext());
    }

    /**
     * 登录
     * @param accountId 业务方游戏角色ID
     */
    public static void login(String accountId) {
        // accountId is stored as given, even when null, since HashMap accepts null values.
        Map params = new HashMap();
        params.put("accountId", accountId);
        setEffectPoint("_DESelf_Account_Login", params);
    }

    /**
     * 创建角色
     *
     * @param accountId 业务方游戏角色ID
     */
    public static void createAccount(String accountId) {
        Map params = new HashMap();
        params.put("accountId", accountId);
        setEffectPoint("_DESelf_Account_Create", params);
    }

    /**
     * 充值成功
     *
     * @param accountId         业务方游戏角色ID
     * @param currencyOrderId   游戏订单号, String
     * @param currencyAmount    充值总额
     * @param currencyType      货币类型
     * @param paymentType       支付类型
     */
    public static void paymentSuccess(String accountId, String currencyOrderId, double currencyAmount, String currencyType, String paymentType) {
        Map params = new HashMap();
        params.put("accountId", accountId);
        params.put("orderId", currencyOrderId);
        // The amount is stored as a string; for example 6.0 becomes "6.0".
        params.put("currencyAmount", String.valueOf(currencyAmount));
        params.put("currencyType", currencyType);
        params.put("payType", paymentType);
        // paymentTime is read from TimeProvider when this method runs and converted to a string.
        params.put("paymentTime", TimeProvider.currentTime() + "");
        setEffectPoint("_DESelf_Payment", params);
    }
}
