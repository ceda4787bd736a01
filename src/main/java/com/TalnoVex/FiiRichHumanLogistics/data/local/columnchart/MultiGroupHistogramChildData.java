package com.TalnoVex.FiiRichHumanLogistics.data.local.columnchart;

/**
 * One bar of a group in {@link MultiGroupHistogramView}: its value, drawn against the view's
 * maximum.
 */
public class MultiGroupHistogramChildData {

    private int value;

    public int getValue() {
        return value;
    }

    public void setValue(int value) {
        this.value = value;
    }
}
