/*
 * Handles menu selections and window insets for a Material NavigationView. On a menu click, it
 * reaches the bottom sheet fragment through the view's listener, passes the item id to that
 * fragment's navigation host and then dismisses the sheet. On an insets change, it stores the
 * system window insets in the view and sets the menu's top and bottom padding. It then forwards
 * the insets to the header and decides whether the view draws its inset foreground.
 */
package app.navigation

import android.content.Intent
import android.graphics.Rect
import android.view.MenuItem
import android.view.View
import androidx.appcompat.view.menu.MenuBuilder
import androidx.core.view.OnApplyWindowInsetsListener
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.isVisible
import app.advancedsearch.AdvancedSearchFragment
import app.certs.CertsFragment
import app.csr.CsrFragment
import app.login.bindings.SettingsFragment
import app.navigation2.NavigationBottomSheetFragment
import app.resourcegroups.ResourceGroupsFragment
import app.ui.lambda.SshKeysFragment
import callbacks.NavigationItemSelectedListener
import com.google.android.material.navigation.NavigationView
import com.calvodex.pam360.R
import com.calvodex.pam360.ui.personal.PersonalActivity
import com.calvodex.pam360.ui.MainActivity
import passwordrequest.ui.PasswordRequestTabsFragment
import policy.NavigationPolicy
import ui.resource.ResourceListFragment

class NavigationViewHandler(
    @JvmField val navigationView: NavigationView,
) : OnApplyWindowInsetsListener,
    MenuBuilder.Callback {

    override fun onMenuModeChange(menu: MenuBuilder) = Unit

    override fun onMenuItemSelected(
        menu: MenuBuilder,
        item: MenuItem,
    ): Boolean {
        // With no listener the method returns false and leaves the click unhandled. Otherwise the
        // listener must be a NavigationItemSelectedListener whose fragment is a
        // NavigationBottomSheetFragment, or the casts below throw.
        val selectedListener = navigationView.listener ?: return false
        val navFragment = (selectedListener as NavigationItemSelectedListener).fragment as NavigationBottomSheetFragment
        navFragment.navigationHost?.let { navHost ->
            // The routing table is MainActivity.navigateTo's.
            navHost.navigateTo(item.itemId)
        }
        // The sheet is dismissed and true is returned even when navigationHost is null, so the
        // item counts as handled without any navigation.
        navFragment.dismiss()
        return true
    }

    override fun onApplyWindowInsets(
        v: View,
        insets: WindowInsetsCompat,
    ): WindowInsetsCompat {
        // The Rect is created on the first pass, then reused and overwritten on every later insets
        // change.
        if (navigationView.insets == null) {
            navigationView.insets = Rect()
        }
        navigationView.insets.set(
            insets.systemWindowInsetLeft,
            insets.systemWindowInsetTop,
            insets.systemWindowInsetRight,
            insets.systemWindowInsetBottom,
        )
        val presenter = navigationView.presenter
        val top = insets.systemWindowInsetTop
        // Caching the top inset in paddingTopDefault skips the menu padding update when only other
        // sides change. For example, a top inset of 63 with no header and the view behind the
        // status bar pads the menu by 63; adding a header drops that to 0.
        if (presenter.paddingTopDefault != top) {
            presenter.paddingTopDefault = top
            // The menu only takes the top inset when there is no header and it sits behind the status bar
            val topPadding =
                if (presenter.headerLayout.childCount > 0 || !presenter.isBehindStatusBar) 0 else presenter.paddingTopDefault
            val menuView = presenter.menuView
            menuView.setPadding(0, topPadding, 0, menuView.paddingBottom)
        }
        val menuView = presenter.menuView
        // Bottom padding follows the bottom inset on every pass, while the top padding set above
        // is kept.
        menuView.setPadding(0, menuView.paddingTop, 0, insets.systemWindowInsetBottom)
        ViewCompat.dispatchApplyWindowInsets(presenter.headerLayout, insets)
        // Drawing is turned off when there are no system window insets or insetForeground is null.
        // postInvalidateOnAnimation then asks for a redraw on the next frame.
        navigationView.setWillNotDraw(!insets.hasSystemWindowInsets() || navigationView.insetForeground == null)
        navigationView.postInvalidateOnAnimation()
        // Returns the insets with their system window values consumed, so they are not passed on
        // as unused.
        return insets.consumeSystemWindowInsets()
    }
}
