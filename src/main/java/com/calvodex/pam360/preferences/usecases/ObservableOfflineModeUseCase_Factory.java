/*
 * Builds ObservableOfflineModeUseCase objects for injection from a SettingsPreferences source held
 * as an untyped Provider; get() asks that provider again on every call and wraps the result in a
 * new use case.
 */
package com.calvodex.pam360.preferences.usecases;

import com.calvodex.pam360.core.preferences.SettingsPreferences;

import javax.inject.Provider;

public final class ObservableOfflineModeUseCase_Factory implements Provider {
  private final Provider settingsPreferencesProvider;

  public ObservableOfflineModeUseCase_Factory(
      Provider settingsPreferencesProvider) {
    this.settingsPreferencesProvider = settingsPreferencesProvider;
  }

  @Override
  public ObservableOfflineModeUseCase get() {
    // The raw Provider's value is cast here, so a provider yielding anything other than
    // SettingsPreferences fails with ClassCastException.
    return newInstance((SettingsPreferences) settingsPreferencesProvider.get());
  }

  public static ObservableOfflineModeUseCase_Factory create(
      Provider settingsPreferencesProvider) {
    return new ObservableOfflineModeUseCase_Factory(settingsPreferencesProvider);
  }

  public static ObservableOfflineModeUseCase newInstance(
      SettingsPreferences settingsPreferences) {
    return new ObservableOfflineModeUseCase(settingsPreferences);
  }
}
