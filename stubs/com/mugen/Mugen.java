/*
 * Stand-in for the Mugen infinite-scroll library (com.mugen, not on Maven Central, so not
 * served): Mugen.with(list, callbacks) gives an attacher that, once started, asks the callbacks
 * for more items when the list is scrolled near its end.
 */
package com.mugen;

import androidx.recyclerview.widget.RecyclerView;

import com.mugen.attachers.BaseAttacher;

public final class Mugen {

    private Mugen() {
    }

    public static BaseAttacher with(RecyclerView recyclerView, MugenCallbacks callbacks) {
        return new BaseAttacher(recyclerView, callbacks);
    }
}
