/*
 * Read and write access to the tracking consent and enabled flag, plus read-only version,
 * first-run and configured status.
 */
package app.settings;

import app.tracking.TrackingConsent;

public interface TrackingSettings {
    int getVersion();

    boolean isFirstRun();

    TrackingConsent getConsent();

    boolean isTrackingEnabled();

    void setTrackingEnabled(boolean enabled);

    void setConsent(TrackingConsent trackingConsent);

    boolean isConfigured();
}
