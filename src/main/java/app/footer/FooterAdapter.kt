package app.footer

import android.annotation.SuppressLint
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.calvodex.pam360.R
import com.calvodex.pam360.util.NetworkState
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * The row under a list: a progress bar while a page loads, the error with a retry button when it fails,
 * and once loaded the prompt that says how many items are shown. The subclass counts the items and words
 * the prompt; NOTHING shows no row.
 */
abstract class FooterAdapter : RecyclerView.Adapter<FooterAdapter.FooterViewHolder>() {

    private var scope = MainScope()

    var networkState: NetworkState = NetworkState.NOTHING
        @SuppressLint("NotifyDataSetChanged")
        set(value) {
            field = value
            notifyDataSetChanged()
        }

    /** A failed load's state, which the personal search page clears before it refreshes. */
    var paginationError: NetworkState?
        get() = networkState.takeIf { it == NetworkState.FAILED || it == NetworkState.NETWORK_ERROR }
        set(value) {
            networkState = value ?: NetworkState.NOTHING
        }

    /** The next pages' state; none shows no row. */
    fun updateState(state: NetworkState?) {
        networkState = state ?: NetworkState.NOTHING
    }

    /** Shows the loading row while true. */
    var showLoading: Boolean
        get() = networkState == NetworkState.LOADING
        set(value) {
            if (value) networkState = NetworkState.LOADING
        }

    abstract suspend fun loadItemCount(): Int

    abstract fun retry()

    abstract fun getShownPrompt(i: Int): String

    override fun getItemCount(): Int = if (networkState == NetworkState.NOTHING) 0 else 1

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): FooterViewHolder {
        val context = parent.context
        val row = LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            gravity = Gravity.CENTER_HORIZONTAL
            layoutParams = RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        }
        val holder = FooterViewHolder(row, ProgressBar(context), TextView(context), Button(context).apply { setText(R.string.common_button_text_retry) })
        row.addView(holder.progress)
        row.addView(holder.message)
        row.addView(holder.retryButton)
        holder.retryButton.setOnClickListener { retry() }
        return holder
    }

    override fun onBindViewHolder(holder: FooterViewHolder, position: Int) {
        val state = networkState
        holder.progress.visibility = if (state == NetworkState.LOADING) View.VISIBLE else View.GONE
        val failed = state == NetworkState.FAILED || state == NetworkState.NETWORK_ERROR
        holder.retryButton.visibility = if (failed) View.VISIBLE else View.GONE
        holder.message.text = if (failed) state.message else ""
        if (state == NetworkState.SUCCESS) {
            scope.launch {
                val count = withContext(Dispatchers.IO) { loadItemCount() }
                if (networkState == NetworkState.SUCCESS) holder.message.text = getShownPrompt(count)
            }
        }
    }

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        scope = MainScope()
    }

    override fun onDetachedFromRecyclerView(recyclerView: RecyclerView) {
        scope.cancel()
    }

    class FooterViewHolder(view: View, val progress: ProgressBar, val message: TextView, val retryButton: Button) : RecyclerView.ViewHolder(view)
}
