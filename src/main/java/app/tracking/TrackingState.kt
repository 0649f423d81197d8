package app.tracking

import app.analytics.AnalyticsTracker

/** Hands what the user lets the analytics SDK collect to the SDK. */
fun setTrackingState(consent: TrackingConsent) {
    AnalyticsTracker.consent = consent.name
}
