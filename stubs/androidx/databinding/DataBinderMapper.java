/*
 * Stand-in for the data-binding runtime's DataBinderMapper (androidx.databinding:databinding-runtime
 * is not served): the base of the generated mappers that turn an inflated layout into its binding.
 */
package androidx.databinding;

import android.view.View;

import java.util.Collections;
import java.util.List;

public abstract class DataBinderMapper {

    /** The binding for a layout inflated as view, or null when this mapper does not know layoutId. */
    public abstract ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId);

    /** As above, for a merge layout inflated as several root views. */
    public abstract ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId);

    /** The layout id for a binding tag, or 0. */
    public abstract int getLayoutId(String tag);

    /** The name of a BR (binding resource) id, or null. */
    public abstract String convertBrIdToString(int id);

    /** Mappers of the libraries this module depends on; consulted when this one has no answer. */
    public List<DataBinderMapper> collectDependencies() {
        return Collections.emptyList();
    }
}
