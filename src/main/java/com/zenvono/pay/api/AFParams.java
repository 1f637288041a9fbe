package com.zenvono.pay.api;

import java.util.HashMap;

/**
 * 支付参数，键见{@link AFParamKeys}
 */
public class AFParams extends HashMap<String, String> {
}
