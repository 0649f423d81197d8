/*
 * Gives PersonalAdvancedSearchFilterBottomSheetDialogFragment its dependencies through Hilt:
 * settings, the server API helper and the two databases come from the singleton component, and a
 * FileUtil is built from the component's context. The first attach creates a component-aware
 * ContextWrapper and then injects; later attaches reuse the wrapper and skip injection. getContext
 * and onGetLayoutInflater route the sheet through wrapped contexts.
 */
package com.calvodex.pam360.ui.advanceSearch.personal.filter;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Bundle;
import android.view.LayoutInflater;

import com.calvodex.pam360.core.database.AppDatabase;
import com.calvodex.pam360.core.database.AppInMemoryDatabase;
import app.branding.ServerApiHelper;
import com.calvodex.pam360.core.preferences.SettingsPreferences;
import com.calvodex.pam360.ui.PamBottomSheet;

import dagger.hilt.android.internal.managers.FragmentComponentManager;

import personalfilter.PersonalSearchEntryPoint;

import di.AppSingletonComponent;
import di.HiltComponentHolder;

import app.files.FileUtil;

import dagger.hilt.android.flags.FragmentGetContextFix;
import dagger.hilt.internal.Preconditions;

public abstract class Hilt_PersonalAdvancedSearchFilterBottomSheetDialogFragment extends PamBottomSheet {
  public ContextWrapper componentContext;

  public boolean baseContextAvailable;

  /**
   * Set at the start of inject, before any provider is read, so injection happens once per
   * instance.
   */
  public boolean injected = false;

  /**
   * Reads super.getContext() so it does not recurse through the overriding getContext.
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
      injected = true;
      PersonalSearchEntryPoint entryPoint = (PersonalSearchEntryPoint) generatedComponent();
      PersonalAdvancedSearchFilterBottomSheetDialogFragment fragment = (PersonalAdvancedSearchFilterBottomSheetDialogFragment) this;
      AppSingletonComponent singletonComponent = ((HiltComponentHolder) entryPoint).singletonComponent;
      fragment.settingsPreferences = (SettingsPreferences) singletonComponent.settingsPreferencesProvider.get();
      fragment.apiUtil = (ServerApiHelper) singletonComponent.serverApiHelperProvider.get();
      fragment.appDatabase = (AppDatabase) singletonComponent.appDatabaseProvider.get();
      fragment.appInMemoryDatabase = (AppInMemoryDatabase) singletonComponent.appInMemoryDatabaseProvider.get();
      // FileUtil is not taken from a provider; each injected instance gets its own new FileUtil
      // over the provided context.
      fragment.fileUtil = new FileUtil(singletonComponent.contextProvider.get());
    }
  }

  @Override
  public final void onAttach(Activity activity) {
      super.onAttach(activity);
      ContextWrapper componentContext = this.componentContext;
      // Fails with IllegalStateException if the existing wrapper belongs to an Activity other than
      // the one now attaching.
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
    // Once a wrapper exists with the fix disabled, this returns it even when the fragment has no
    // base context.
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
