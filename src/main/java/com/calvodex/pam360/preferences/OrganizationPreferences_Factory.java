package com.calvodex.pam360.preferences;

import android.content.Context;

import com.calvodex.pam360.core.database.AppDatabase;

import crypto.CryptoUtil;

import javax.inject.Provider;

/**
 * Keeps three providers, and nothing is resolved at construction time. AppDatabase is fetched only
 * inside get(), alongside the other two.
 */
public final class OrganizationPreferences_Factory implements Provider {
  private final Provider<Context> contextProvider;

  private final Provider<CryptoUtil> cryptoUtilProvider;

  private final Provider<AppDatabase> appDatabaseProvider;

  public OrganizationPreferences_Factory(Provider<Context> contextProvider,
      Provider<CryptoUtil> cryptoUtilProvider, Provider<AppDatabase> appDatabaseProvider) {
    this.contextProvider = contextProvider;
    this.cryptoUtilProvider = cryptoUtilProvider;
    this.appDatabaseProvider = appDatabaseProvider;
  }

  public static OrganizationPreferences_Factory create(Provider<Context> contextProvider,
      Provider<CryptoUtil> cryptoUtilProvider, Provider<AppDatabase> appDatabaseProvider) {
    return new OrganizationPreferences_Factory(contextProvider, cryptoUtilProvider, appDatabaseProvider);
  }

  public static OrganizationPreferences newInstance(Context context, CryptoUtil cryptoUtil,
      AppDatabase database) {
    return new OrganizationPreferences(context, cryptoUtil, database);
  }

  @Override
  public OrganizationPreferences get() {
    return newInstance(contextProvider.get(), cryptoUtilProvider.get(), appDatabaseProvider.get());
  }
}
