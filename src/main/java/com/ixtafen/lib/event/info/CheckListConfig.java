package com.ixtafen.lib.event.info;

import java.util.Map;

/**
 * One rule of the asset ixtafen_event_check_list.json: the event it checks and, per parameter,
 * a marker ("#nonull#", "#double#", "#int#", "#null#"), a fixed value, or the list of values to see.
 */
public class CheckListConfig {
    public String title;
    public String eventName;
    public Map<String, Object> parameter;
}
