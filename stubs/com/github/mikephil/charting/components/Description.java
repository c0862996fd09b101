// Stand-in for the MPAndroidChart class of this name (the chart library is not served by any
// registry here): only the members the loyalty yearly chart calls, written from those callers.
package com.github.mikephil.charting.components;

/** The chart's description text; this stand-in draws none, it only keeps the switch. */
public class Description extends ComponentBase {
}
