/*
 * Toolbar controls that the loyalty fragments call on their host activity after casting it to this
 * interface.
 */
package com.teltefen.sultancenter.loyalty;

public interface ToolbarHost {

    void resetToolbar();

    void setTitle(String title);

    void setBackEnabled(boolean enabled);

    void handleBack();

    void setToolbarVisible(boolean visible);


}
