/*
 * Forwards the game's account, payment, role, event and debug calls to one plugin object obtained
 * by reflection, so host code has no compile-time link to the plugin's classes. sdkInit must run
 * first: once the update check finishes and Small has set up, the proxy is fetched from the
 * plugin's static getInstance, its init is called with the listener, and the debug flag is pushed
 * to it. Until then sProxyInstance is null and each forwarder does nothing, and getters return
 * defaults such as "" or false. Each forwarder passes a type array that must match the plugin
 * method's signature exactly, primitives included.
 */
package com.zenvono.pay;

import android.app.Activity;
import android.app.Application;

import com.zenvono.pay.entity.OrderInfo;
import com.zenvono.pay.inter.ZenvoNoSDKListener;
import com.zenvono.pay.utils.SmallLog;

import java.util.Map;

import net.jaltador.small.Bundle;
import net.jaltador.small.Small;
import net.jaltador.small.UpgradeManager;

/**
 * Static facade that forwards each call by reflection to the plugin's com.zenvono.pay.ZenvoNoPaySDK
 * instance, so the host never links against plugin classes directly.
 */
public class ZenvoNoSDK {

    /**
     * Log tag used by getSDKVersion.
     */
    static String TAG = ZenvoNoSDK.class.getSimpleName();

    /**
     * Set by sdkInit and kept here for other code to read; this class never branches on it.
     */
    public static boolean isRestartApp = false;
    /**
     * Plugin-side singleton behind every forwarded call; it stays null until setUpProxyInstance
     * resolves the plugin class.
     */
    private static Object sProxyInstance;
    /**
     * Returns early once a proxy is held. If the class or getInstance cannot be resolved,
     * invokeStaticMethod yields null, so the field stays null and a later call tries again.
     */
    private static void setUpProxyInstance() {
        if (sProxyInstance != null) return;
        synchronized (ZenvoNoSDK.class) {
            sProxyInstance = Reflect
                    .invokeStaticMethod(Reflect.classFrom("com.zenvono.pay.ZenvoNoPaySDK"), "getInstance", new Class[]{}, new Object[]{});
        }
    }

    /**
     * 预加载，初始化操作
     *
     * @param application
     */
    public static void init(Application application) {
        // Switches Small to loading bundles from assets before preSetUp receives the application.
        Small.setLoadFromAssets(true);
        Small.preSetUp(application);

    }

    /**
     * sdk的初始化方法，检查完成后加载插件并初始化代理
     *
     * @param act
     * @param isRestartApp
     * @param listener
     */
    public static void sdkInit(final Activity act, boolean isRestartApp, final ZenvoNoSDKListener listener) {
        // Stored before the asynchronous chain starts, so it is set even if the callbacks never
        // run.
        ZenvoNoSDK.isRestartApp = isRestartApp;
        UpgradeManager manager = new UpgradeManager(act);
        manager.checkUpdate(new UpgradeManager.FinishCallback() {
            @Override
            public void onFinish() {
                Small.setUp(act, new Small.OnCompleteListener() {
                    @Override
                    public void onComplete() {
                        // Order matters: the proxy must exist before _sdkInit forwards init. The
                        // debug flag is then sent again, so a value set before the plugin loaded
                        // still reaches it.
                        setUpProxyInstance();
                        _sdkInit(act, listener);
                        callProxySetDebugMode();
                    }
                });
            }
        });
    }

    public static void sdkInit(final Activity activity, final ZenvoNoSDKListener listener) {
        // Same as the three-argument form with isRestartApp false.
        sdkInit(activity, false, listener);
    }

    private static void _sdkInit(final Activity act, final ZenvoNoSDKListener listener) {
        callProxyMethod("init", new Class[]{Activity.class, ZenvoNoSDKListener.class}, new Object[]{act, listener});
    }

    public static void Login(final Activity act) {
        // Facade names differ from the plugin's method names; Login, for example, forwards to
        // anfanLogin. A mismatch on either side makes the call a silent no-op, because lookup
        // failures return null.
        callProxyMethod("anfanLogin", new Class[]{Activity.class}, new Object[]{act});
    }

    /**
     * 登出账号
     *
     * @param act
     */
    public static void Logout(final Activity act) {
        callProxyMethod("anfanLogout", new Class[]{Activity.class}, new Object[]{act});
    }

    /**
     * 支付功能
     * 此方法是最简单的支付，完整支付功能见{@link #pay(Activity, OrderInfo, String, String, String, String, String, int)}
     *
     * @param activity
     * @param order 订单信息
     * @param cpOrderId
     */
    public static void pay(final Activity activity, OrderInfo order, String cpOrderId) {

        // The three-element type array selects the short anFanPay overload; the eight-argument
        // form below reaches the other overload through its longer signature.
        callProxyMethod("anFanPay",new Class[]{Activity.class, OrderInfo.class, String.class}, new Object[]{activity,order,cpOrderId});
    }

    public static void pay(final Activity activity, final OrderInfo order, final String cpOrderId,
                        final String payAmount, final String productId, final String productName,
                        final String productDesc, final int productCount) {
        // productCount is boxed into an Integer in the value array, and reflection unboxes it for
        // the int.class parameter.
        callProxyMethod("anFanPay", new Class[]{Activity.class, OrderInfo.class, String.class, String.class, String.class, String.class, String.class, int.class}, new Object[]{activity, order, cpOrderId, payAmount, productId, productName, productDesc, productCount});
    }

    /**
     * 设置角色相关信息
     *
     * @param act
     * @param roleId    角色ID
     * @param roleName  角色名字
     * @param roleLevel 角色等级
     * @param serverId  区服id
     * @param zoneName  区服名字
     */
    public static void setRoleData(final Activity act, final String roleId, final String roleName, final int roleLevel, final String serverId, final String zoneName) {
        // Arguments go to the plugin as roleId, roleName, roleLevel, serverId, zoneName, in the
        // order the type array lists them.
        callProxyMethod("setRoleData",new Class[]{Activity.class, String.class, String.class, int.class, String.class, String.class},new Object[]{act,roleId,roleName,roleLevel,serverId,zoneName});
    }

    /**
     * 玩家提交升级后的数据
     *
     * @param act       act
     * @param roleLevel 升级后的等级
     * @param roleCy    升级后的战力
     */
    public static void roleUpgrade(Activity act, int roleLevel, String roleCy) {
        callProxyMethod("roleUpgrade",new Class[]{Activity.class, int.class, String.class},new Object[]{act,roleLevel,roleCy});
    }

    /**
     * 实名认证
     *
     * @param act
     */
    public static void realNameRegister(final Activity act) {
        callProxyMethod("realNameRegister",new Class[]{Activity.class},new Object[]{act});
    }

    public static void preventWallowQuery(Activity act) {
        callProxyMethod("preventWallowQuery",new Class[]{Activity.class},new Object[]{act});
    }

    /**
     * @return 获取到当前玩家的openId
     */
    public static String getOpenId() {
        // A null result, whether from a missing proxy, a failed call or a null openId, becomes the
        // empty string.
        Object result = callProxyMethod("getOpenId");
        return result == null ? "" : (String) result;
    }

    /**
     * 玩家重置支付状态
     *
     * @param act
     */
    public static void resetPayStatus(Activity act) {
        callProxyMethod("resetPayStatus",new Class[]{Activity.class},new Object[]{act});
    }

    /**
     * 自定义打点接口
     *
     * @param act
     * @param eventId
     * @param map
     */
    public static void onEvent(Activity act, String eventId, Map<String, String> map) {
        callProxyMethod("onEvent",new Class[]{Activity.class,String.class,Map.class},new Object[]{act,eventId,map});
    }

    /**
     * 首位特殊处理方式
     *
     * @param act
     * @param parseData
     */
    public static void firstSpecialAction(Activity act, Map<String, String> parseData) {
        callProxyMethod("firstSpecialAction",new Class[]{Activity.class,Map.class},new Object[]{act,parseData});
    }

    /**
     * 第二特殊处理方式
     *
     * @param act
     * @param parseData
     */
    public static void secondSpecialAction(Activity act, Map<String, String> parseData) {
         callProxyMethod("secondSpecialAction",new Class[]{Activity.class,Map.class},new Object[]{act,parseData});
    }

    /**
     * 第三特殊处理方式
     *
     * @param act
     * @param parseData
     */
    public static void thirdSpecialAction(Activity act, Map<String, String> parseData) {
        callProxyMethod("thirdSpecialAction",new Class[]{Activity.class,Map.class},new Object[]{act,parseData});
    }

    /**
     * 切换账号
     */
    public static void changeAccount(Activity act) {
        callProxyMethod("changeAccount",new Class[]{Activity.class},new Object[]{act});
    }

    /**
     * 显示用户信息界面
     *
     * @param act
     */
    public static void viewUserInfo(Activity act) {

        callProxyMethod("anfanViewUserInfo",new Class[]{Activity.class},new Object[]{act});

    }

    /**
     * if isHide ==true hide the warning of 切换账号
     *
     * @param isHide
     */
    public static void hideChangeAccount(boolean isHide) {
        // Uses boolean.class rather than Boolean.class, so the lookup matches a plugin method that
        // takes a primitive boolean.
        callProxyMethod("hideChangeAccount",new Class[]{boolean.class},new Object[]{isHide});
    }

    /**
     * 是否已经登陆
     */
    public static boolean isLogin() {
        // Without a proxy, or when the call fails, this reports false.
        Object result = callProxyMethod("isLogin");
        return result == null ? false : (Boolean) result;
    }

    /**
     * @return sdk插件的版本名
     */
    public static String getSDKVersion() {
        SmallLog.e(TAG, "getSDKVersion");
        // Reads the version from Small's bundle record instead of the proxy; if there is no such
        // bundle, the result is the empty string.
        Bundle bundle = Small.getBundle("com.zenvono.pay");
        if (bundle == null)
            return "";
        return bundle.getVersionName();
    }

    /**
     * @return sdk的渠道id
     */
    public static String getChannelID() {
        Object result = callProxyMethod("getChannelID");
        return result == null ? "" : (String) result;
    }

    /**
     * 进入中心页
     *
     * @param act
     * @param position
     */
    public static void openSDKActivity(Activity act, int position) {
        callProxyMethod("openSDKActivity",new Class[]{Activity.class,int.class},new Object[]{act,position});
    }


/*********************************************************反射相关********************************************************/
/*********************************************************反射相关********************************************************/
/*********************************************************反射相关********************************************************/

    private static Object callProxyMethod(String methodName) {
        return callProxyMethod(methodName,new Class[]{},new Object[]{});
    }
    /**
     * Gate for every forwarder: when no proxy exists yet it returns null without attempting
     * reflection.
     */
    private static Object callProxyMethod(String methodName, Class types[], Object values[]) {
        if (sProxyInstance == null) return null;
        return Reflect.invokeMethod(sProxyInstance, methodName, types,values);
    }

/*********************************************************反射相关********************************************************/
/*********************************************************反射相关********************************************************/
/*********************************************************反射相关********************************************************/


    private static boolean isDebugMode = false;

    /**
     * The plugin's answer wins when the proxy responds; otherwise the last locally set value is
     * returned. For example, calling setDebugMode(true) before sdkInit finishes makes this return
     * true from the local field.
     */
    public static boolean isDebugMode() {
        Object result = callProxyIsDebugMode();
        if (result != null) isDebugMode = (boolean) result;
        return isDebugMode;
    }

    /**
     * Stores the flag first so it is kept while no proxy exists; the forward then does nothing,
     * and sdkInit's completion pushes the stored value later.
     */
    public static void setDebugMode(boolean debug) {
        isDebugMode = debug;
        callProxySetDebugMode();
    }

    private static void callProxySetDebugMode() {
        callProxyMethod("setDebugMode",new Class[]{boolean.class},new Object[]{isDebugMode});
    }

    private static Object callProxyIsDebugMode() {
        return callProxyMethod("isDebugMode");
    }
}
