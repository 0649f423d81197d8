/*
 * Hooks a bottom sheet into Hilt: on attach it wraps the host context in a component-aware
 * ContextWrapper, then injects five singleton-scoped values into the
 * NavigationBottomSheetDialogFragment subclass. Building the wrapper and injecting each run at
 * most once per instance, guarded by componentContext being non-null and by the injected flag, so
 * repeated attach callbacks only repeat the host check. getContext and onGetLayoutInflater hand
 * out wrapped contexts for code in the sheet.
 */
package com.calvodex.pam360.ui;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Bundle;
import android.view.LayoutInflater;

import navigation.NavigationSheetEntryPoint;

import com.calvodex.pam360.preferences.LoginPreferences;
import com.calvodex.pam360.preferences.OrganizationPreferences;
import com.calvodex.pam360.core.preferences.SettingsPreferences;
import com.calvodex.pam360.preferences.UserRolePreferences;

import dagger.hilt.android.internal.managers.FragmentComponentManager;

import di.AppSingletonComponent;
import di.HiltComponentHolder;

import app.util2.ProductVersionCompat;

import dagger.hilt.android.flags.FragmentGetContextFix;
import dagger.hilt.internal.Preconditions;

public abstract class Hilt_NavigationBottomSheetDialogFragment extends PamBottomSheet {
  public ContextWrapper componentContext;

  /**
   * Holds the FragmentGetContextFix setting; when true, getContext keeps returning the cached
   * wrapper even after the base context goes null.
   */
  public boolean baseContextAvailable;

  public boolean injected = false;

  /**
   * Lazily creates the wrapper from the current base context; later attaches reuse it.
   */
  private void initializeComponentContext() {
    if (componentContext == null) {
      componentContext = FragmentComponentManager.createContextWrapper(super.getContext(), this);
      baseContextAvailable = FragmentGetContextFix.isFragmentGetContextFixDisabled(super.getContext());
    }
  }

  @Override
  public final void inject() {
    if (!injected) {
      // The flag is set before any provider is read, so a re-entrant or later call returns at
      // once.
      injected = true;
      NavigationSheetEntryPoint entryPoint = (NavigationSheetEntryPoint) generatedComponent();
      // This cast requires the concrete sheet to be NavigationBottomSheetDialogFragment, whose
      // fields are written directly below.
      NavigationBottomSheetDialogFragment fragment = (NavigationBottomSheetDialogFragment) this;
      AppSingletonComponent singletonComponent = ((HiltComponentHolder) entryPoint).singletonComponent;
      fragment.settingsPreferences = (SettingsPreferences) singletonComponent.settingsPreferencesProvider.get();
      fragment.loginPreferences = (LoginPreferences) singletonComponent.loginPreferencesProvider.get();
      fragment.userRolePreferences = (UserRolePreferences) singletonComponent.userRolePreferencesProvider.get();
      fragment.organizationPreferences = (OrganizationPreferences) singletonComponent.organizationPreferencesProvider.get();
      fragment.productVersionCompat = (ProductVersionCompat) singletonComponent.productVersionCompatProvider.get();
    }
  }

  @SuppressWarnings({ "lint", "deprecation" })
  @Override
  public final void onAttach(Activity activity) {
      super.onAttach(activity);
      ContextWrapper componentContext = this.componentContext;
      // Throws IllegalStateException when a wrapper already exists for a different Activity, as
      // when this fragment instance is attached to a new host.
      Preconditions.checkState(componentContext == null
                || FragmentComponentManager.findActivity(componentContext) == activity, "onAttach called multiple times with different Context! "
                    + "Hilt Fragments should not be retained.");
      initializeComponentContext();
      inject();
  }

  @Override
  public void onAttach(Context context) {
    super.onAttach(context);
    initializeComponentContext();
    inject();
  }

  @Override
  public final Context getContext() {
    if (super.getContext() == null && !baseContextAvailable) {
      return null;
    }
    initializeComponentContext();
    return componentContext;
  }

  @Override
  public final LayoutInflater onGetLayoutInflater(Bundle savedInstanceState) {
    LayoutInflater baseLayoutInflater = super.onGetLayoutInflater(savedInstanceState);
    return baseLayoutInflater.cloneInContext(FragmentComponentManager.createContextWrapper(baseLayoutInflater, this));
  }
}
