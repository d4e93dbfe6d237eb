package com.ixtafen.lib.ui.event;

import java.util.ArrayList;
import java.util.List;

/**
 * One declared event and the parameter names it must carry.
 */
class EventRule {
    public String eventName;
    public List<String> requiredParams = new ArrayList<>();
    /**
     * Defaults to false. It is set during the pass check in IIxtafenEventCheckedActivity.
     */
    public boolean passed;
}
