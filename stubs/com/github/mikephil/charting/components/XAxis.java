// Stand-in for the MPAndroidChart class of this name (the chart library is not served by any
// registry here): only the members the loyalty yearly chart calls, written from those callers.
package com.github.mikephil.charting.components;

/** The horizontal axis; its labels are drawn above or below the bars. */
public class XAxis extends AxisBase {
    public enum XAxisPosition { TOP, BOTTOM }

    private XAxisPosition position = XAxisPosition.BOTTOM;

    public void setPosition(XAxisPosition position) {
        this.position = position;
    }

    public XAxisPosition getPosition() {
        return position;
    }
}
