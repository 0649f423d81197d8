/*
 * Hands Glance one SmartLoginWidget, made with the receiver, to render this widget's updates.
 */
package com.calvodex.pam360.ui.widgets

import androidx.glance.appwidget.GlanceAppWidgetReceiver
import app.accessrequest.SmartLoginWidget

/** The smart-login widget's receiver. */
class SmartLoginWidgetReceiver : GlanceAppWidgetReceiver() {
    override val glanceAppWidget = SmartLoginWidget()
}
