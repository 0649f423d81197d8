/*
 * Wires AdvancedSearchFilterBottomSheetDialogFragment into Hilt; the only value it injects is
 * SettingsPreferences from the singleton component. Attach callbacks build a component-aware
 * ContextWrapper once and then inject once, with the injected flag blocking repeats; getContext
 * and onGetLayoutInflater expose wrapped contexts to the sheet.
 */
package com.calvodex.pam360.ui.advanceSearch.enterprise.filter;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Bundle;
import android.view.LayoutInflater;

import com.calvodex.pam360.core.preferences.SettingsPreferences;
import com.calvodex.pam360.ui.PamBottomSheet;

import dagger.hilt.android.internal.managers.FragmentComponentManager;

import searchfilter.AdvancedSearchEntryPoint;

import di.HiltComponentHolder;

import dagger.hilt.android.flags.FragmentGetContextFix;
import dagger.hilt.internal.Preconditions;

public abstract class Hilt_AdvancedSearchFilterBottomSheetDialogFragment extends PamBottomSheet {
  public ContextWrapper componentContext;

  public boolean baseContextAvailable;

  /**
   * Stays true for the life of the instance once set, so a reattached sheet keeps the preferences
   * it was first given.
   */
  public boolean injected = false;

  private void initializeComponentContext() {
    if (componentContext == null) {
      componentContext = FragmentComponentManager.createContextWrapper(super.getContext(), this);
      baseContextAvailable = FragmentGetContextFix.isFragmentGetContextFixDisabled(super.getContext());
    }
  }

  @Override
  public final void inject() {
    if (!injected) {
      injected = true;
      AdvancedSearchEntryPoint entryPoint = (AdvancedSearchEntryPoint) generatedComponent();
      ((AdvancedSearchFilterBottomSheetDialogFragment) this).settingsPreferences = (SettingsPreferences) ((HiltComponentHolder) entryPoint).singletonComponent.settingsPreferencesProvider.get();
    }
  }

  @Override
  public final void onAttach(Activity activity) {
      super.onAttach(activity);
      ContextWrapper componentContext = this.componentContext;
      // A null componentContext means this is the first attach, so the Activity comparison is
      // skipped.
      Preconditions.checkState(componentContext == null
                || FragmentComponentManager.findActivity(componentContext) == activity, "onAttach called multiple times with different Context! "
                    + "Hilt Fragments should not be retained.");
      initializeComponentContext();
      inject();
  }

  @Override
  public final void onAttach(Context context) {
    super.onAttach(context);
    initializeComponentContext();
    inject();
  }

  @Override
  public final Context getContext() {
    // Example: after detach with the fix enabled, super.getContext() is null and
    // baseContextAvailable is false, so null is returned; with the fix disabled the old wrapper is
    // returned.
    if (super.getContext() == null && !baseContextAvailable) {
      return null;
    }
    initializeComponentContext();
    return componentContext;
  }

  @Override
  public final LayoutInflater onGetLayoutInflater(Bundle savedInstanceState) {
    // The clone keeps the base inflater's settings but swaps in a wrapper tied to this fragment.
    LayoutInflater baseLayoutInflater = super.onGetLayoutInflater(savedInstanceState);
    return baseLayoutInflater.cloneInContext(FragmentComponentManager.createContextWrapper(baseLayoutInflater, this));
  }
}
