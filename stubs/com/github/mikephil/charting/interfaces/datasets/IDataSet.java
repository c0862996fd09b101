// Stand-in for the MPAndroidChart class of this name (the chart library is not served by any
// registry here): only the members the loyalty yearly chart calls, written from those callers.
package com.github.mikephil.charting.interfaces.datasets;

/** A series of values; whether each value is written on the chart. */
public interface IDataSet {
    void setDrawValues(boolean enabled);

    boolean isDrawValuesEnabled();
}
