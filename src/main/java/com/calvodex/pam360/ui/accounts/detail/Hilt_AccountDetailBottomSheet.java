/*
 * Connects AccountDetailBottomSheet to Hilt: the first attach wraps the host context and fills six
 * fields, four from the app-wide singleton component and two repository providers from the
 * component holder itself. The wrapper and the injection are each created once per instance, so
 * later calls to onAttach, getContext or inject reuse them. Layout inflation goes through a cloned
 * inflater bound to this fragment.
 */
package com.calvodex.pam360.ui.accounts.detail;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Bundle;
import android.view.LayoutInflater;

import com.calvodex.pam360.data.util.GsonUtil;
import com.calvodex.pam360.preferences.LoginPreferences;
import com.calvodex.pam360.core.preferences.SettingsPreferences;
import com.calvodex.pam360.ui.PamBottomSheet;

import dagger.hilt.android.internal.managers.FragmentComponentManager;

import accountdetail.AccountDetailEntryPoint;

import di.AccountRepositoryProvider;
import di.AppSingletonComponent;
import di.HiltComponentHolder;
import di.ResourceRepositoryProvider;

import app.util2.ProductVersionCompat;

import dagger.hilt.android.flags.FragmentGetContextFix;
import dagger.hilt.internal.Preconditions;

public abstract class Hilt_AccountDetailBottomSheet extends PamBottomSheet {
  public ContextWrapper componentContext;

  public boolean baseContextAvailable;

  public boolean injected = false;

  private void initializeComponentContext() {
    if (componentContext == null) {
      // super.getContext() is read here because this class's own getContext calls back into this
      // method and would recurse.
      componentContext = FragmentComponentManager.createContextWrapper(super.getContext(), this);
      baseContextAvailable = FragmentGetContextFix.isFragmentGetContextFixDisabled(super.getContext());
    }
  }

  @Override
  public final void inject() {
    if (!injected) {
      injected = true;
      AccountDetailEntryPoint entryPoint = (AccountDetailEntryPoint) generatedComponent();
      AccountDetailBottomSheet sheet = (AccountDetailBottomSheet) this;
      // The entry point and the holder are the same object seen through two types; the holder's
      // own provider fields supply the two repository providers.
      HiltComponentHolder holder = (HiltComponentHolder) entryPoint;
      AppSingletonComponent singletonComponent = holder.singletonComponent;
      sheet.settingsPreferences = (SettingsPreferences) singletonComponent.settingsPreferencesProvider.get();
      sheet.loginPreferences = (LoginPreferences) singletonComponent.loginPreferencesProvider.get();
      sheet.accountRepositoryProvider = (AccountRepositoryProvider) holder.accountRepositoryProviderProvider.get();
      sheet.resourceRepositoryProvider = (ResourceRepositoryProvider) holder.resourceRepositoryProviderProvider.get();
      sheet.gsonUtil = (GsonUtil) singletonComponent.gsonUtilProvider.get();
      sheet.productVersionCompat = (ProductVersionCompat) singletonComponent.productVersionCompatProvider.get();
    }
  }

  @SuppressWarnings({ "lint", "deprecation" })
  @Override
  public final void onAttach(Activity activity) {
      super.onAttach(activity);
      ContextWrapper componentContext = this.componentContext;
      // Passes on first attach, when no wrapper exists yet; afterwards the wrapper's Activity must
      // be the same one being attached.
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
    // Before the first wrapper is built baseContextAvailable is still false, so a sheet with no
    // base context returns null instead of building a wrapper from a null base.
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
