/*
 * Connects a bottom-sheet fragment to Hilt so that its settingsPreferences field is filled from
 * the singleton component. Either onAttach overload builds a component-aware wrapper around the
 * host context once, caches it in componentContext, then runs injectIfNeeded. getContext hands out
 * that cached wrapper, and onGetLayoutInflater gives the inflater a wrapper of its own. The
 * injected flag keeps injection to one run even if both attach paths execute.
 */
package com.calvodex.pam360.ui.spinner;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;

import com.calvodex.pam360.core.preferences.SettingsPreferences;
import com.calvodex.pam360.ui.PamBottomSheet;

import dagger.hilt.android.internal.managers.FragmentComponentManager;
import dagger.hilt.android.internal.managers.ViewComponentManager.FragmentContextWrapper;

import di.HiltComponentHolder;

import dagger.hilt.internal.GeneratedComponent;

import dagger.hilt.android.flags.FragmentGetContextFix;
import dagger.hilt.internal.Preconditions;

public abstract class Hilt_SpinnerBottomSheetDialogFragment extends PamBottomSheet {
  public FragmentContextWrapper componentContext;
  /**
   * Read when the wrapper is first built; when true, getContext returns the wrapper even while the
   * underlying fragment context is null.
   */
  public boolean disableGetContextFix;
  public boolean injected;

  public Hilt_SpinnerBottomSheetDialogFragment() {
    injected = false;
  }

  @Override
  public final void onAttach(final Activity activity) {
    super.onAttach(activity);
    FragmentContextWrapper _componentContext = componentContext;
    // A null wrapper means this is the first attach, so the check passes; a later attach to a
    // different activity fails here instead of keeping a wrapper over the old one.
    boolean _sameActivity = _componentContext == null || FragmentComponentManager.findActivity(_componentContext) == activity;
    Preconditions.checkState(_sameActivity, "onAttach called multiple times with different Context! Hilt Fragments should not be retained.");

    // The wrapper is built before injection, and both calls do nothing on a repeat attach because
    // of the null check and the injected flag.
    initializeComponentContext();
    injectIfNeeded();
  }

  @Override
  public final void onAttach(final Context context) {
    super.onAttach(context);
    initializeComponentContext();
    injectIfNeeded();
  }

  @Override
  public final LayoutInflater onGetLayoutInflater(final Bundle savedInstanceState) {
    LayoutInflater inflater = super.onGetLayoutInflater(savedInstanceState);
    // Views inflated through the cloned inflater get a context wrapper tied to this fragment
    // instead of the bare host context.
    return inflater.cloneInContext((FragmentContextWrapper) FragmentComponentManager.createContextWrapper(inflater, this));
  }

  // Wraps the fragment's context once so the Hilt component can be reached from it.
  private void initializeComponentContext() {
    // Only the first call builds the wrapper; later calls keep it even if super.getContext()
    // changes.
    if (componentContext == null) {
      Context context = super.getContext();
      componentContext = (FragmentContextWrapper) FragmentComponentManager.createContextWrapper(context, this);
      disableGetContextFix = FragmentGetContextFix.isFragmentGetContextFixDisabled(super.getContext());
    }
  }

  @Override
  public final Context getContext() {
    // Before attach super.getContext() is null, so this returns null unless the fix is disabled.
    if (super.getContext() == null && !disableGetContextFix) {
      return null;
    }
    initializeComponentContext();
    return componentContext;
  }

  // Field injection runs only once per instance.
  @Override
  public final void injectIfNeeded() {
    if (!injected) {
      injected = true;
      // The cast below requires this instance to be a SpinnerBottomSheetDialogFragment, or it
      // throws ClassCastException; the value is fetched from the singleton component's
      // settingsPreferencesProvider.
      GeneratedComponent component = (GeneratedComponent) generatedComponent();
      ((SpinnerBottomSheetDialogFragment) this).settingsPreferences = (SettingsPreferences) ((HiltComponentHolder) component).singletonComponent.settingsPreferencesProvider.get();
    }
  }
}
