/*
 * Creates GeneralSettingsPreference objects from a DataStore provider and an
 * OrganizationPreferences provider. get() resolves both providers and passes them to newInstance,
 * which calls the constructor directly. create and the constructor only store the two providers.
 */
package com.calvodex.pam360.preferences;

import javax.inject.Provider;

import androidx.datastore.core.DataStore;

public final class GeneralSettingsPreference_Factory implements Provider<GeneralSettingsPreference> {
  private final Provider<DataStore> generalSettingsDataStoreProvider;

  private final Provider<OrganizationPreferences> organizationPreferencesProvider;

  public GeneralSettingsPreference_Factory(
      Provider<DataStore> generalSettingsDataStoreProvider,
      Provider<OrganizationPreferences> organizationPreferencesProvider) {
    this.generalSettingsDataStoreProvider = generalSettingsDataStoreProvider;
    this.organizationPreferencesProvider = organizationPreferencesProvider;
  }

  @Override
  public GeneralSettingsPreference get() {
    // On every call the arguments are resolved in order, DataStore before OrganizationPreferences,
    // and newInstance builds a new GeneralSettingsPreference.
    return newInstance(generalSettingsDataStoreProvider.get(), organizationPreferencesProvider.get());
  }

  public static GeneralSettingsPreference_Factory create(
      Provider<DataStore> generalSettingsDataStoreProvider,
      Provider<OrganizationPreferences> organizationPreferencesProvider) {
    return new GeneralSettingsPreference_Factory(generalSettingsDataStoreProvider, organizationPreferencesProvider);
  }

  /**
   * Usable without a factory when both dependencies are already in hand; unlike the module-backed
   * factories, it applies no null check.
   */
  public static GeneralSettingsPreference newInstance(DataStore generalSettingsDataStore,
      OrganizationPreferences organizationPreferences) {
    return new GeneralSettingsPreference(generalSettingsDataStore, organizationPreferences);
  }
}
