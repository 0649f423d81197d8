/*
 * Runs one of several single-argument bodies chosen by caseId: view-type checks, filtering
 * approved password requests, turning a hex match group into a character, and reading PagingState
 * properties. Unknown ids, including 3, throw IllegalArgumentException.
 */
package app.serialization.dispatch

import android.view.View
import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.RecyclerView
import app.util2.PagingState
import app.util2.isRequestApproved
import com.google.android.material.floatingactionbutton.ExtendedFloatingActionButton
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.calvodex.pam360.data.model.PasswordRequest

/**
 * Several single-argument lambdas sharing one class; [caseId] selects the body that runs.
 */
class ArgumentMapperLambda(
    val caseId: Int,
) : (Any?) -> Any? {
    override fun invoke(p1: Any?): Any? = when (caseId) {
        1 -> run {
            p1 as View
            p1 is RecyclerView || p1 is NestedScrollView
        }
        2 -> run {
            p1 as View
            p1 is ExtendedFloatingActionButton || p1 is FloatingActionButton
        }
        // A null list yields null; each element must be a PasswordRequest.
        4 -> (p1 as List<*>?)?.filter {
            (it as PasswordRequest).statusInfo.isRequestApproved()
        }
        5 -> run {
            val m = p1 as MatchResult
            // Group 1 is parsed as hex into a code point, so "41" yields "A"; non-hex text throws
            // NumberFormatException.
            Character.toChars(Integer.valueOf(m.groupValues[1], 16))
                .concatToString()
        }
        // Only casts to String; the result is always Unit.
        6 -> run {
            p1 as String
            Unit
        }
        // Cases 7 to 11 each return one PagingState property.
        7 -> (p1 as PagingState<*>).extraDetail
        8 -> (p1 as PagingState<*>).pagedList
        9 -> (p1 as PagingState<*>).networkState
        10 -> (p1 as PagingState<*>).refreshState
        11 -> (p1 as PagingState<*>).hasReachedEnd
        else -> throw IllegalArgumentException("no case $caseId")
    }
}
