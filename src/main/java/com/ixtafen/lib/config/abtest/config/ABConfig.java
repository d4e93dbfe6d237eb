/*
 * Holds one A/B test definition whose plans sit in dataV2, reached through getData and setData.
 * check accepts it only with a name, at least one plan and a positive weight total; for example,
 * weights 1, 0 and 2 sum to 3 and pass.
 */
package com.ixtafen.lib.config.abtest.config;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ABConfig {
    public String desc;
    public int appVer = 0;
    public boolean isOnlyEqualVer = true;

    public boolean isOnlyNew = true;

    public List<Map<String, String>> data = new ArrayList<>();
    private List<ABPlan> dataV2 = new ArrayList<>();

    public String name;
    public ABCtrl ctrl = null;


    public List<ABPlan> getData() {
        return dataV2;
    }

    public void setData(List<ABPlan> data) {
        this.dataV2 = data;
    }

    private int getWeightResult() {
        int sum = 0;
        for (ABPlan plan : dataV2) {
            sum += plan.weight;
        }
        return sum;
    }

    public boolean check() {
        return name != null && dataV2 != null && dataV2.size() > 0 && getWeightResult() > 0;
    }

    public void init() {
        if (data == null) {
            return;
        }
        // Each map becomes a plan of weight 1 and is appended, so a second init call adds the same
        // plans again.
        for (Map<String, String> map : data) {
            ABPlan plan = new ABPlan();
            plan.weight = 1;
            plan.parameter.putAll(map);
            dataV2.add(plan);
        }
    }
}
