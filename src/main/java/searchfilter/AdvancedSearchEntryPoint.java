package searchfilter;

/**
 * The entry point that a sheet's Hilt_ base takes its component as; the holder of the singleton
 * component (di.HiltComponentHolder) implements it.
 */
public interface AdvancedSearchEntryPoint {
}
