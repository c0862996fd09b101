/*
 * Stand-in for the data-binding runtime's DataBindingComponent (databinding-runtime is not served):
 * the holder of binding adapters handed to the mappers; the app declares none.
 */
package androidx.databinding;

public interface DataBindingComponent {
}
