package com.dataeye.tracking.sdk.trackingAPI;

import com.dataeye.tracking.sdk.core.component.EventReporter;

import java.util.Map;

/**
 * DataEye SDK - 数据统计
 */

public class DCTrackingEvent {

    /**
     * 统计自定义事件
     *
     * @param eventName 事件名称
     */
    public static void onEvent(String eventName) {
        // Every event goes to EventReporter unchanged, whatever its name, also an empty one or one
        // with the _DESelf_ prefix.
        EventReporter.reportEvent(eventName);
    }

    /**
     * 统计自定义事件及事件相关的属性变量
     *
     * @param eventName 事件名称
     * @param params    相关属性变量
     */
    public static void onEvent(String eventName, Map params) {
        // The params map is passed on as given, with no copy and no null check.
        EventReporter.reportEvent(eventName, params);
    }

    /**
     * 统计自定义事件带有的数值变量
     *
     * @param eventName 事件名称
     * @param value     变量值
     */
    public static void onEventCount(String eventName, int value) {
        // This int overload sends a count; onEventDuration uses the long overload.
        EventReporter.reportEvent(eventName, value);
    }

    /**
     * 统计自定义事件带有的时长变量
     *
     * @param eventName 事件名称
     * @param value     变量值
     */
    public static void onEventDuration(String eventName, long value) {
        EventReporter.reportEvent(eventName, value);
    }

}
