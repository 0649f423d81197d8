package androidx.lifecycle

/** The function observer, under the short name that the read-back sheets build it by. */
typealias a1_2 = app.telnovan.FunctionObserverAdapter
