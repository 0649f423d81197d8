package common

import androidx.recyclerview.widget.ConcatAdapter
import androidx.recyclerview.widget.RecyclerView
import util.withFooter as footed

/** The file helper, under the name that the personal search's sheet imports. */
typealias SearchHistoryStore = app.files.FileUtil

/** The list's rows followed by its footer row, as the personal search's sheet imports it. */
fun RecyclerView.Adapter<*>.withFooter(footer: RecyclerView.Adapter<*>): ConcatAdapter = footed(footer)
