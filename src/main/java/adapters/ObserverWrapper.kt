package adapters

/** The function observer, under the name that the accounts list imports. */
typealias ObserverWrapper = app.telnovan.FunctionObserverAdapter
