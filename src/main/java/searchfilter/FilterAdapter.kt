package searchfilter

/** The personal search's categories and a picked one's callback, under the names that its sheet imports. */
typealias FilterAdapter = app.ui.dispatch.TelnoVanAdapter
typealias FilterItemListener = app.telnovan.ItemSelectedCallback
