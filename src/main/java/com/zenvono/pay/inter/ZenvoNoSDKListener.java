package com.zenvono.pay.inter;

import com.rennotix.pay.inter.SDKPluginListener;

/**
 * 游戏接收SDK回调的接口，回调与插件的SDKPluginListener相同
 */
public interface ZenvoNoSDKListener extends SDKPluginListener {
}
