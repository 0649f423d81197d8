package room

import androidx.paging.DataSource
import androidx.room.InvalidationTracker

/** Makes a data source invalid when one of its tables changes. */
class InvalidationObserver(val dataSource: DataSource<*, *>, tables: Array<String>) : InvalidationTracker.Observer(tables) {
    override fun onInvalidated(tables: Set<String>) = dataSource.invalidate()
}
