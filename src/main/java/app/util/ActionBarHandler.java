/*
 * Abstract base for an action bar controller, where subclasses supply the title, subtitle, menu
 * visibility and expansion, progress, focus, popups and key handling. The concrete methods give
 * defaults that report nothing active: no open search, no action mode and no expanded menu, and
 * they handle no key shortcut.
 */
package app.util;

import action.SearchAction;

import android.content.Context;
import android.view.KeyEvent;

import app.navigation.DescriptorBuilder;

public abstract class ActionBarHandler {
   public boolean isSearchOpen() {
      return false;
   }

   public abstract Context getContext();

   public boolean isActionModeActive() {
      return false;
   }

   /**
    * Does nothing unless a subclass overrides it.
    */
   public void onPanelClosed() {
   }

   public abstract void setMenuVisible(boolean visible);

   public abstract boolean onKeyEvent(int keyCode, KeyEvent event);

   public abstract void setProgress(boolean inProgress);

   public abstract void expandMenu();

   public abstract void collapseMenu();

   public abstract void hideMenu();

   public boolean onKeyShortcut(KeyEvent event) {
      return false;
   }

   public abstract void setTitle(CharSequence title);

   public abstract void setSubtitle(CharSequence subtitle);

   public abstract boolean isShowing();

   public boolean hasExpandedMenu() {
      return false;
   }

   public abstract void dismissPopups();

   public abstract void setFocusable(boolean focusable);

   /**
    * Returns null unless overridden, so callers must cope with having no search action.
    */
   public SearchAction createSearchAction(DescriptorBuilder menuItem) {
      return null;
   }

   public abstract int getDisplayOptions();

   public abstract void invalidateMenu();

   public abstract void setHomeButtonEnabled(boolean enabled);
}
