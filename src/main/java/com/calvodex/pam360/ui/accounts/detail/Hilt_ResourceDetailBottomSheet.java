/*
 * Gives ResourceDetailBottomSheet its Hilt wiring: attaching builds one component-aware
 * ContextWrapper and, through injectIfNeeded, sets the settings, login and account-service fields
 * from the component holder and its singleton component. Both steps are guarded so they run once
 * per instance however many attach callbacks arrive. getContext returns the cached wrapper, and
 * onGetLayoutInflater clones the base inflater around a fresh wrapper.
 */
package com.calvodex.pam360.ui.accounts.detail;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Bundle;
import android.view.LayoutInflater;

import com.calvodex.pam360.preferences.LoginPreferences;
import com.calvodex.pam360.core.preferences.SettingsPreferences;
import com.calvodex.pam360.ui.PamBottomSheet;

import dagger.hilt.android.internal.managers.FragmentComponentManager;

import accountdetail.ResourceDetailEntryPoint;

import app.repository.AccountsRepositoryFactory;
import di.AppSingletonComponent;
import di.HiltComponentHolder;

import app.util2.ProductVersionCompat;

import dagger.hilt.android.flags.FragmentGetContextFix;
import dagger.hilt.internal.Preconditions;

public abstract class Hilt_ResourceDetailBottomSheet extends PamBottomSheet {
  public ContextWrapper componentContext;

  public boolean baseContextAvailable;

  public boolean injected = false;

  private void initializeComponentContext() {
    if (componentContext == null) {
      componentContext = FragmentComponentManager.createContextWrapper(super.getContext(), this);
      // Computed together with the wrapper, so its value is fixed by the FragmentGetContextFix
      // setting at first initialization.
      baseContextAvailable = FragmentGetContextFix.isFragmentGetContextFixDisabled(super.getContext());
    }
  }

  @Override
  public final void injectIfNeeded() {
    if (!injected) {
      injected = true;
      ResourceDetailEntryPoint entryPoint = (ResourceDetailEntryPoint) generatedComponent();
      ResourceDetailBottomSheet sheet = (ResourceDetailBottomSheet) this;
      HiltComponentHolder holder = (HiltComponentHolder) entryPoint;
      AppSingletonComponent singletonComponent = holder.singletonComponent;
      sheet.settingsPreferences = (SettingsPreferences) singletonComponent.settingsPreferencesProvider.get();
      // The accountService field receives the holder's accountRepositoryProviderProvider value
      // cast to AccountsRepositoryFactory; a type mismatch fails here at attach time.
      sheet.accountService = (AccountsRepositoryFactory) holder.accountRepositoryProviderProvider.get();
      sheet.loginPreferences = (LoginPreferences) singletonComponent.loginPreferencesProvider.get();
      // Resolved from the component but not kept on the sheet
      ProductVersionCompat productVersionCompat = (ProductVersionCompat) singletonComponent.productVersionCompatProvider.get();
    }
  }

  @Override
  public final void onAttach(Activity activity) {
      super.onAttach(activity);
      ContextWrapper componentContext = this.componentContext;
      Preconditions.checkState(componentContext == null
                || FragmentComponentManager.findActivity(componentContext) == activity, "onAttach called multiple times with different Context! "
                    + "Hilt Fragments should not be retained.");
      initializeComponentContext();
      injectIfNeeded();
  }

  @Override
  public final void onAttach(Context context) {
    super.onAttach(context);
    // If both attach overloads run, the second finds the wrapper and the flag already set and does
    // nothing.
    initializeComponentContext();
    injectIfNeeded();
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
    // Each call wraps the inflater in a new ContextWrapper rather than reusing componentContext,
    // so every inflater gets its own wrapper tied to this fragment.
    LayoutInflater baseLayoutInflater = super.onGetLayoutInflater(savedInstanceState);
    return baseLayoutInflater.cloneInContext(FragmentComponentManager.createContextWrapper(baseLayoutInflater, this));
  }
}
