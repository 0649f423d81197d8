package com.calvodex.pam360.preferences.usecases;

import com.calvodex.pam360.core.preferences.SettingsPreferences;

import re.a_2;

public final class ObservableOfflineModeUseCase_Factory implements a_2 {
  private final a_2 settingsPreferencesProvider;

  public ObservableOfflineModeUseCase_Factory(
      a_2 settingsPreferencesProvider) {
    this.settingsPreferencesProvider = settingsPreferencesProvider;
  }

  @Override
  public ObservableOfflineModeUseCase get() {
    // The provider is read on every get(), so each new use case receives whatever the provider
    // returns at that moment. The cast fails if it yields something other than
    // SettingsPreferences.
    return newInstance((SettingsPreferences) settingsPreferencesProvider.get());
  }

  public static ObservableOfflineModeUseCase_Factory create(
      a_2 settingsPreferencesProvider) {
    return new ObservableOfflineModeUseCase_Factory(settingsPreferencesProvider);
  }

  public static ObservableOfflineModeUseCase newInstance(
      SettingsPreferences settingsPreferences) {
    return new ObservableOfflineModeUseCase(settingsPreferences);
  }
}
