// Stand-in for the MPAndroidChart class of this name (the chart library is not served by any
// registry here): only the members the loyalty yearly chart calls, written from those callers.
package com.github.mikephil.charting.components;

/** Any chart part that can be switched on or off. */
public class ComponentBase {
    protected boolean enabled = true;

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isEnabled() {
        return enabled;
    }
}
