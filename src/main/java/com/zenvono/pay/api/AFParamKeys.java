package com.zenvono.pay.api;

/**
 * 定义支付所需要的键值对
 */

public class AFParamKeys {

    //订单号
    public static final String ORDER_ID = "order_id";

    //实际支付金额
    public static final String PAY_AMOUNT = "pay_amount";

    //商品名称
    public static final String GOODS_NAME = "goods_name";

    //商品描述
    public static final String GOODS_DESC = "goods_desc";

    //CP订单号
    public static final String CP_ORDER_ID = "cp_order_id";

    //CP服务器接受通知的URL地址
    public static final String NOTIFY_URL = "notify_url";

}
