package com.ixtafen.lib.event.info;

import java.util.ArrayList;
import java.util.List;

/**
 * One event declared in the "<EAS_APP_ID>.json" asset and the parameters it must carry.
 */
public class EventCheckInfo {
    public String eventName;
    public List<String> parameters = new ArrayList<>();
    public boolean isPass;
}
