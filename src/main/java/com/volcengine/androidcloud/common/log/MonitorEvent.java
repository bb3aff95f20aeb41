/*
 * Collects an event's metric, category and extra key/value pairs through chained put calls. On
 * report it turns each section into a JSONObject and passes name and sections to MonitorManager.
 * The three maps start null and share nothing, and a section with no puts reaches MonitorManager
 * as an empty JSON object. Instances come only from create, and nothing is synchronised (ArrayMap
 * is not thread-safe), so one event should be built on one thread.
 */
package com.volcengine.androidcloud.common.log;

import androidx.collection.ArrayMap;

import com.volcengine.androidcloud.common.manager.MonitorManager;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Chainable event builder: each map is created on first put, so toString only shows the sections
 * that were used.
 */
public class MonitorEvent  {
    /**
     * Each section is null until its first put; toString skips null sections and report turns them
     * into empty JSON objects.
     */
    private Map<String,Object> metricMap;
    private Map<String,Object> categoryMap;
    private Map<String,Object> extraMap;
    private String eventName;

    private MonitorEvent(String eventName) {
        this.eventName = eventName;
    }

    public static MonitorEvent create(String eventName){
        return new MonitorEvent(eventName);
    }

    /**
     * A null map becomes an empty JSON object. toJson already returns an empty object for null.
     */
    private static JSONObject toJsonOrEmpty(Map<String, Object> map) {
        if(map == null){
            map = new HashMap<>();
        }
        return toJson(map);
    }

    /**
     * An entry that JSONObject.put rejects, such as a NaN or infinite double, is logged and
     * skipped; the rest are still copied.
     */
    private static JSONObject toJson(Map<String, Object> map) {
        JSONObject jObj = new JSONObject();
        if (map != null) {
            for (Map.Entry<String, Object> entry : map.entrySet()) {
                String key = entry.getKey();
                Object value = entry.getValue();
                try {
                    // A null value leaves the key out, because JSONObject.put removes the mapping
                    // for null; a null key throws and is logged here.
                    jObj.put(key, value);
                } catch (Exception e) {
                    AcLog.e("MonitorEvent", "map2JObj: (" + key + "," + value + ") is not report");
                }
            }
        }
        return jObj;
    }

    public MonitorEvent putExtra(String key,Object value){
        if(extraMap == null) {
            extraMap = new ArrayMap<>();
        }
        // A later put with the same key replaces the earlier value.
        extraMap.put(key, value);
        return this;
    }

    public MonitorEvent putMetric(String key,Object value){
        if(metricMap == null) {
            metricMap = new ArrayMap<>();
        }
        metricMap.put(key, value);
        return this;
    }

    @Override
    public String toString() {
        // For create("open").putMetric("cost", 12) this yields MonitorEvent:[name:open,
        // metric:{cost=12}]; sections never used are left out entirely.
        StringBuilder sb = new StringBuilder();
        sb.append("MonitorEvent:");
        sb.append("[");
        sb.append("name:");
        sb.append(eventName);
        if(metricMap != null) {
            sb.append(", metric:");
            sb.append(metricMap);
        }
        if(categoryMap != null) {
            sb.append(", category:");
            sb.append(categoryMap);
        }
        if(extraMap != null) {
            sb.append(", extra:");
            sb.append(extraMap);
        }
        sb.append("]");
        return sb.toString();
    }

    public MonitorEvent putCategory(String key,Object value){
        if(categoryMap == null) {
            categoryMap = new ArrayMap<>();
        }
        categoryMap.put(key, value);
        return this;
    }

    /**
     * A null params map throws; existing keys are overwritten by entries from params.
     */
    public MonitorEvent putAllExtra(Map<String, Object> params) {
        if(extraMap == null) {
            extraMap = new ArrayMap<>();
        }
        // Entries are copied one by one, so later changes to params do not reach this event.
        for(Map.Entry<String, Object> entry : params.entrySet()) {
            String key = entry.getKey();
            Object value = entry.getValue();
            extraMap.put(key, value);
        }
        return this;
    }

    public MonitorEvent putAllMetric(Map<String, Object> monitorMap) {
        if(metricMap == null) {
            metricMap = new ArrayMap<>();
        }
        // Entries are copied; a key already present takes its value from monitorMap.
        metricMap.putAll(monitorMap);
        return this;
    }

    public MonitorEvent putAllCategory(Map<String, Object> monitorMap) {
        if(categoryMap == null) {
            categoryMap = new ArrayMap<>();
        }
        categoryMap.putAll(monitorMap);
        return this;
    }

    /**
     * Sends the maps to MonitorManager, which drops the event when no monitor has been
     * initialised.
     */
    public void report() {
        // metric and category go through toJson and extra through toJsonOrEmpty; all three give an
        // empty object when nothing was put, so onEvent never gets a null section.
        MonitorManager.inst().onEvent(eventName,toJson(metricMap),toJson(categoryMap),toJsonOrEmpty(extraMap));
    }
}
