/*
 * Provides dependency injection for the SSH key details bottom sheet. The first attach wraps the
 * host context in a wrapper bound to this fragment; getContext returns that wrapper and each
 * inflater is cloned into a new one. injectIfNeeded then pulls settings and the JSON helper from
 * the singleton component into the subclass's fields. The injected flag and the lazy wrapper make
 * repeated attach calls harmless, as long as they come from the same activity.
 */
package com.calvodex.pam360.ui.kmp.sshkeys.detail;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;

import com.calvodex.pam360.data.util.GsonUtil;
import com.calvodex.pam360.core.preferences.SettingsPreferences;
import com.calvodex.pam360.ui.PamBottomSheet;

import dagger.hilt.android.internal.managers.FragmentComponentManager;
import dagger.hilt.android.internal.managers.ViewComponentManager.FragmentContextWrapper;

import di.AppSingletonComponent;
import di.HiltComponentHolder;

import sshkeydetails.SSHKeyDetailsEntryPoint;

import dagger.hilt.android.flags.FragmentGetContextFix;
import dagger.hilt.internal.Preconditions;

public abstract class Hilt_SSHKeyDetailsBottomSheet extends PamBottomSheet {
    /**
     * Lazily built and cached for the life of this instance; getContext and both attach paths
     * share it.
     */
    public FragmentContextWrapper componentManager;
    public boolean hasContextFallback;
    public boolean injected = false;

    private void initComponentManager() {
        if (this.componentManager == null) {
            // super.getContext() must be non-null here for a useful wrapper, which both attach
            // paths ensure by calling super.onAttach first.
            this.componentManager = (FragmentContextWrapper) FragmentComponentManager.createContextWrapper(super.getContext(), this);
            this.hasContextFallback = FragmentGetContextFix.isFragmentGetContextFixDisabled(super.getContext());
        }
    }

    @Override
    public final void onAttach(Activity activity) {
        super.onAttach(activity);
        FragmentContextWrapper componentManager = this.componentManager;
        // If the sheet is re-attached to another activity while still holding a wrapper, this
        // throws IllegalStateException rather than keep the old activity's context.
        Preconditions.checkState(componentManager == null || FragmentComponentManager.findActivity(componentManager) == activity, "onAttach called multiple times with different Context! Hilt Fragments should not be retained.");
        initComponentManager();
        injectIfNeeded();
    }

    @Override
    public final void onAttach(Context context) {
        super.onAttach(context);
        initComponentManager();
        injectIfNeeded();
    }

    @Override
    public final LayoutInflater onGetLayoutInflater(Bundle bundle) {
        LayoutInflater onGetLayoutInflater = super.onGetLayoutInflater(bundle);
        // Views inflated through this inflater see a context that resolves dependencies through
        // this fragment.
        return onGetLayoutInflater.cloneInContext((FragmentContextWrapper) FragmentComponentManager.createContextWrapper(onGetLayoutInflater, this));
    }

    @Override
    public final Context getContext() {
        // With the fallback flag on, a detached sheet still returns its old wrapper instead of
        // null.
        if (super.getContext() == null && !this.hasContextFallback) {
            return null;
        }
        initComponentManager();
        return this.componentManager;
    }

    @Override
    public final void injectIfNeeded() {
        if (this.injected) {
            return;
        }
        // The flag goes up before the casts and lookups, so a failure partway through leaves the
        // sheet marked as injected.
        this.injected = true;
        SSHKeyDetailsEntryPoint sshKeyDetailsEntryPoint = (SSHKeyDetailsEntryPoint) generatedComponent();
        // The cast requires this instance to be the concrete details sheet, whose fields are
        // assigned below.
        SSHKeyDetailsBottomSheet sshKeyDetailsBottomSheet = (SSHKeyDetailsBottomSheet) this;
        AppSingletonComponent appSingletonComponent = ((HiltComponentHolder) sshKeyDetailsEntryPoint).singletonComponent;
        sshKeyDetailsBottomSheet.settingsPreferences = (SettingsPreferences) appSingletonComponent.provideSettingsPreferencesProvider.get();
        sshKeyDetailsBottomSheet.gsonUtil = (GsonUtil) appSingletonComponent.provideGsonUtilProvider.get();
    }
}
