// Stand-in for the MPAndroidChart class of this name (the chart library is not served by any
// registry here): only the members the loyalty yearly chart calls, written from those callers.
package com.github.mikephil.charting.interfaces.datasets;

import com.github.mikephil.charting.data.BarEntry;

import java.util.List;

/** A series of bars with their colours. */
public interface IBarDataSet extends IDataSet {
    List<BarEntry> getEntries();

    int getColor(int index);

    boolean isDrawIconsEnabled();
}
