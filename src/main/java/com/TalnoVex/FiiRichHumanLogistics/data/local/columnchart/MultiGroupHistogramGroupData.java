package com.TalnoVex.FiiRichHumanLogistics.data.local.columnchart;

import java.util.ArrayList;
import java.util.List;

/**
 * One group of bars in {@link MultiGroupHistogramView} (a day or a week): its name, drawn under
 * the bars, and its bars in order.
 */
public class MultiGroupHistogramGroupData {

    private String groupName = "";
    private List<MultiGroupHistogramChildData> childDataList = new ArrayList<>();

    public String getGroupName() {
        return groupName;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName == null ? "" : groupName;
    }

    public List<MultiGroupHistogramChildData> getChildDataList() {
        return childDataList;
    }

    public void setChildDataList(List<MultiGroupHistogramChildData> childDataList) {
        this.childDataList = childDataList == null ? new ArrayList<MultiGroupHistogramChildData>() : childDataList;
    }
}
