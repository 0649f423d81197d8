/*
 * Builds the general-settings DataStore for dependency injection. It pulls a Context and a
 * GeneralSettingsSerializer from their providers and hands them to DataStoreModule.INSTANCE. Calls
 * run from get() to the static provideGeneralSettingsDataStore, which rejects a null result
 * through Preconditions.checkNotNull.
 */
package com.calvodex.pam360.preferences;

import android.content.Context;

import com.calvodex.pam360.preferences.protostore.GeneralSettingsSerializer;

import javax.inject.Provider;

import androidx.datastore.core.DataStore;

import dagger.internal.Preconditions;

public final class DataStoreModule_ProvideGeneralSettingsDataStoreFactory implements Provider<DataStore> {
  private final Provider<Context> contextProvider;

  private final Provider<GeneralSettingsSerializer> generalSettingsSerializerProvider;

  public DataStoreModule_ProvideGeneralSettingsDataStoreFactory(
      Provider<Context> contextProvider,
      Provider<GeneralSettingsSerializer> generalSettingsSerializerProvider) {
    this.contextProvider = contextProvider;
    this.generalSettingsSerializerProvider = generalSettingsSerializerProvider;
  }

  @Override
  public DataStore get() {
    // Each call to get() asks both providers again, context first. Whether the DataStore is shared
    // therefore depends on those providers and the module, not on this factory.
    return provideGeneralSettingsDataStore(contextProvider.get(), generalSettingsSerializerProvider.get());
  }

  public static DataStoreModule_ProvideGeneralSettingsDataStoreFactory create(
      Provider<Context> contextProvider,
      Provider<GeneralSettingsSerializer> generalSettingsSerializerProvider) {
    return new DataStoreModule_ProvideGeneralSettingsDataStoreFactory(contextProvider, generalSettingsSerializerProvider);
  }

  public static DataStore provideGeneralSettingsDataStore(Context context,
      GeneralSettingsSerializer generalSettingsSerializer) {
    DataStore dataStore = DataStoreModule.INSTANCE.provideGeneralSettingsDataStore(context, generalSettingsSerializer);
    // A null from the module throws here instead of reaching injected code.
    Preconditions.checkNotNull(dataStore);
    return dataStore;
  }
}
