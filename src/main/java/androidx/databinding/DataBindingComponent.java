package androidx.databinding;

/**
 * The component that the data-binding compiler writes for an app, with a getter for each binding
 * adapter that needs an instance; the app's adapters are all static, so it has none.
 */
public interface DataBindingComponent {
}
