/*
 * Counts collected events in a three-level tree. addEvent finds or appends an event by name and
 * raises its count, then passes each parameter's value, as a string, to EventInfo.add. That method
 * finds or appends the parameter and the value and counts both. Lookups are linear scans over
 * lists, so entries keep the order in which they were first seen. copy builds a new tree of new
 * objects with the same names and counts, so a change to one tree does not reach the other.
 */
package com.ixtafen.lib.event.info;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Events collected in debug builds: event → parameters → values, each with how often it was seen.
 * Saved as JSON (Gson) under the app version it was collected with.
 */
public class CollectEventInfo {
    public String version;
    public List<EventInfo> eventInfoList = new ArrayList<>();

    public void addEvent(String name, Map<String, Object> params) {
        EventInfo eventInfo = null;
        for (EventInfo info : eventInfoList) {
            // The first event with an equal name is reused; otherwise a new one is appended at the
            // end of the list.
            if (info.name.equals(name)) {
                eventInfo = info;
                break;
            }
        }
        if (eventInfo == null) {
            eventInfo = new EventInfo();
            eventInfo.name = name;
            eventInfoList.add(eventInfo);
        }
        // Raised once per call even when params is null, so num is the number of times the event
        // was added.
        eventInfo.num++;
        if (params != null) {
            for (Map.Entry<String, Object> entry : params.entrySet()) {
                // String.valueOf turns a null parameter value into the string "null", so nulls are
                // counted as a value of their own.
                eventInfo.add(entry.getKey(), String.valueOf(entry.getValue()));
            }
        }
    }

    public CollectEventInfo copy() {
        CollectEventInfo copy = new CollectEventInfo();
        copy.version = version;
        for (EventInfo eventInfo : eventInfoList) {
            EventInfo event = new EventInfo();
            event.name = eventInfo.name;
            event.num = eventInfo.num;
            for (ParameterInfo parameterInfo : eventInfo.parameterInfoList) {
                ParameterInfo parameter = new ParameterInfo();
                parameter.name = parameterInfo.name;
                parameter.num = parameterInfo.num;
                for (ValueInfo valueInfo : parameterInfo.valueInfoList) {
                    ValueInfo value = new ValueInfo();
                    value.name = valueInfo.name;
                    value.num = valueInfo.num;
                    parameter.valueInfoList.add(value);
                }
                event.parameterInfoList.add(parameter);
            }
            copy.eventInfoList.add(event);
        }
        return copy;
    }

    public static class EventInfo {
        public String name;
        public List<ParameterInfo> parameterInfoList = new ArrayList<>();
        /**
         * Package-private, so only code in this package changes it; other code reads it through
         * getNum.
         */
        int num;

        public int getNum() {
            return num;
        }

        void add(String key, String value) {
            ParameterInfo parameterInfo = null;
            for (ParameterInfo info : parameterInfoList) {
                if (info.name.equals(key)) {
                    parameterInfo = info;
                    break;
                }
            }
            if (parameterInfo == null) {
                parameterInfo = new ParameterInfo();
                parameterInfo.name = key;
                parameterInfoList.add(parameterInfo);
            }
            // Rises on every add, so it equals the sum of its values' counts; values a, a, b give
            // num 3, with a at 2 and b at 1.
            parameterInfo.num++;
            // A value already present only has its count raised; a new value is appended with
            // count 1.
            for (ValueInfo valueInfo : parameterInfo.valueInfoList) {
                if (valueInfo.name.equals(value)) {
                    valueInfo.num++;
                    return;
                }
            }
            ValueInfo valueInfo = new ValueInfo();
            valueInfo.name = value;
            valueInfo.num = 1;
            parameterInfo.valueInfoList.add(valueInfo);
        }
    }

    public static class ParameterInfo {
        public String name;
        public List<ValueInfo> valueInfoList = new ArrayList<>();
        int num;

        public int getNum() {
            return num;
        }
    }

    public static class ValueInfo {
        public String name;
        int num;

        public int getNum() {
            return num;
        }
    }
}
