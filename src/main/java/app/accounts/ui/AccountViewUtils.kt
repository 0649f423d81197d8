/*
 * Builds an avatar drawable for an account and loads it into an image view, and maps a password
 * status to the string resource shown for it. The drawable and color made for each account id are
 * kept in file-level maps shared by every caller, so later calls for the same account pass them
 * back in.
 */
package app.accounts.ui

import android.graphics.drawable.Drawable
import android.widget.ImageView

import com.calvodex.pam360.R
import com.calvodex.pam360.data.model.PasswordStatus

import app.util.AvatarUtils

import coil.load

private val drawableCache = HashMap<String, Drawable?>()
private val colorCache = HashMap<String, Int?>()

fun ImageView.loadAccountLogo(accountId: String, accountName: String) {
    // Both lookups give null for an account id not seen yet; the callbacks passed to createAvatar
    // store what it produces under accountId.
    val carrier = drawableCache[accountId] to colorCache[accountId]
    val drawable = AvatarUtils.createAvatar(
        this,
        carrier.first,
        AvatarUtils.initials(accountName),
        carrier.second,
        { it },
        { drawableCache[accountId] = it },
        { colorCache[accountId] = it }
    )

    load(drawable)
}

/**
 * A status not listed falls to else and returns 0, which is not a valid resource id, so callers
 * must check for it before resolving.
 */
fun PasswordStatus.getStatusText(): Int = when (this) {
    PasswordStatus.CHECK_IN_WITH_ACCESS_NOT_ALLOWED, PasswordStatus.CHECK_IN -> R.string.accounts_detail_bottom_sheet_fragment_check_in_text
    PasswordStatus.CHECK_OUT -> R.string.accounts_detail_bottom_sheet_fragment_check_out_text
    PasswordStatus.REQUEST -> R.string.accounts_detail_bottom_sheet_fragment_request_text
    PasswordStatus.IN_USE -> R.string.accounts_detail_bottom_sheet_fragment_in_use_text
    PasswordStatus.WAITING -> R.string.accounts_detail_bottom_sheet_fragment_waiting_text
    else -> 0
}
