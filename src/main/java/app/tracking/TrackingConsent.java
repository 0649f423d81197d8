/*
 * Tracking consent levels, each with an int code; declaration order differs from code order, and
 * NO_TRACKING and UNKNOWN both map to -1.
 */
package app.tracking;

public enum TrackingConsent {
    USAGE_AND_CRASH_TRACKING_WITH_PII(1),
    USAGE_AND_CRASH_TRACKING_WITHOUT_PII(4),
    ONLY_USAGE_TRACKING_WITH_PII(2),
    ONLY_USAGE_TRACKING_WITHOUT_PII(5),
    ONLY_CRASH_TRACKING_WITH_PII(3),
    ONLY_CRASH_TRACKING_WITHOUT_PII(6),
    NO_TRACKING(-1),
    UNKNOWN(-1);

    public final int value;

    TrackingConsent(int i) {
        this.value = i;
    }
}
