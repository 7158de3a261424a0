/*
 * Turns a metric name into a category-prefixed name, joined by a hyphen. The name-to-category
 * table is a static map filled lazily on the first non-empty call. The method is synchronized, so
 * filling and later reads are serialized across threads. Unknown names come back unchanged.
 */
package com.tencent.bugly.proguard;

import android.text.TextUtils;

import java.util.HashMap;

/**
 * 为metric名称添加所属类别前缀。
 */
public final class MetricCategories {
    /**
     * Keys are metric names and values are category labels, shared by every caller.
     */
    private static final HashMap<String, String> categoryMap = new HashMap<String,String>();
    /**
     * 通过metric，添加类别标识
     * @param metric metric名称
     * @return 添加类别标识的Metric，未知类别时原样返回，空输入返回空串
     */
    public static synchronized String withCategoryPrefix(String metric){
        if(TextUtils.isEmpty(metric)){
            return "";
        }
        try {
            // An empty map means this is the first lookup, so the table is filled here once.
            if (categoryMap.isEmpty()) {
                categoryMap.put("looper_metric", "looper");
                categoryMap.put("looper_metric", "looper");
                categoryMap.put("looper_stack", "looper");
                categoryMap.put("work_thread_lag", "looper");

                categoryMap.put("java_memory_ceiling_hprof", "memory");
                categoryMap.put("activity_leak", "memory");
                categoryMap.put("big_bitmap", "memory");
                categoryMap.put("fd_leak", "memory");
                categoryMap.put("native_memory", "memory");
                // This key maps to "metric", not "memory", giving "metric-memory_quantile".
                categoryMap.put("memory_quantile", "metric");

                categoryMap.put("io", "io");
                categoryMap.put("db", "db");
                categoryMap.put("device", "device");
                categoryMap.put("battery", "battery");
                categoryMap.put("launch_metric", "launch");

            /*##########################Resource Control########################*/
                categoryMap.put("traffic", "resource");
                categoryMap.put("traffic_detail", "resource");
                categoryMap.put("net_quality", "resource");
                categoryMap.put("battery_metric", "resource");
                categoryMap.put("battery_element", "resource");
                categoryMap.put("battery_ele_metric", "resource");
            }
            String category = categoryMap.get(metric);
            // A missing key yields null, which TextUtils.isEmpty treats as empty, so the bare name
            // is returned; "fd_leak" becomes "memory-fd_leak".
            return TextUtils.isEmpty(category) ? metric : category + "-" + metric;

        } catch (Throwable throwable){
            // Any failure during filling or lookup falls back to the unprefixed name.
            return metric;
        }
    }
}
