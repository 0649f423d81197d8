/*
 * Exposes the behaviour of BaseWidgetReceiver under this package without adding or overriding any
 * members.
 */
package com.calvodex.pam360.ui.widgets

import widget.BaseWidgetReceiver

class WidgetReceiver:BaseWidgetReceiver()
