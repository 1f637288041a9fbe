/*
 * Holds one order's id, amount, goods name and description plus a generated order id, and carries
 * them between Android components as a Parcelable. writeToParcel and CREATOR must handle the five
 * strings in the same order, or values land in the wrong fields.
 */
package com.zenvono.pay.entity;

import android.os.Parcel;
import android.os.Parcelable;

public class OrderInfo implements Parcelable{

    String orderId = "";
    /**
     * The amount is kept as a string. Defaults cover only the no-argument constructor:
     * unparcelling overwrites every field, so a null written out comes back as null rather than
     * the default.
     */
    String payAmount = "0.00";
    String goodsName = "";
    String goodsDesc = "";
    /**
     * The four-argument constructor does not set this; only the setter or unparcelling fills it.
     */
    String generateOrderId = "";

    @Override
    public int describeContents() {
        // Zero signals that the parceled contents hold no file descriptors.
        return 0;
    }

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public String getPayAmount() {
        return payAmount;
    }

    public void setPayAmount(String payAmount) {
        this.payAmount = payAmount;
    }

    public String getGoodsName() {
        return goodsName;
    }

    public void setGoodsName(String goodsName) {
        this.goodsName = goodsName;
    }

    public String getGoodsDesc() {
        return goodsDesc;
    }

    public void setGoodsDesc(String goodsDesc) {
        this.goodsDesc = goodsDesc;
    }

    public String getGenerateOrderId() {
        return generateOrderId;
    }

    public void setGenerateOrderId(String generateOrderId) {
        this.generateOrderId = generateOrderId;
    }

    public OrderInfo(){

    }

    public OrderInfo(String orderId, String payAmount, String goodsName, String goodsDesc) {
        this.orderId = orderId;
        this.payAmount = payAmount;
        this.goodsName = goodsName;
        this.goodsDesc = goodsDesc;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes orderId, payAmount, goodsName, goodsDesc, then generateOrderId; createFromParcel
        // reads them back in exactly this order.
        dest.writeString(orderId);
        dest.writeString(payAmount);
        dest.writeString(goodsName);
        dest.writeString(goodsDesc);
        dest.writeString(generateOrderId);
    }

    /**
     * Android looks up this static field by the name CREATOR to rebuild an OrderInfo from a
     * Parcel.
     */
    public static final Creator<OrderInfo> CREATOR = new Creator<OrderInfo>() {

        @Override
        public OrderInfo[] newArray(int size) {
            return new OrderInfo[size];
        }

        @Override
        public OrderInfo createFromParcel(Parcel source) {
            OrderInfo order = new OrderInfo();
            order.orderId = source.readString();
            order.payAmount = source.readString();
            order.goodsName = source.readString();
            order.goodsDesc = source.readString();
            order.generateOrderId = source.readString();
            return order;
        }
    };
}
