/*
 * Builds OrganizationPreferences objects from a Context, a CryptoUtil, a Gson and an AppDatabase
 * supplied through providers. create wraps the constructor. get() resolves every provider and
 * passes the results to newInstance, which calls the OrganizationPreferences constructor directly,
 * so each get() returns a fresh object.
 */
package com.calvodex.pam360.preferences;

import android.content.Context;

import com.calvodex.pam360.core.database.AppDatabase;

import crypto.CryptoUtil;

import com.google.gson.Gson;

import javax.inject.Provider;

/**
 * Keeps four providers, and nothing is resolved at construction time. AppDatabase is fetched only
 * inside get(), alongside the other three.
 */
public final class OrganizationPreferences_Factory implements Provider {
  private final Provider<Context> contextProvider;

  private final Provider<CryptoUtil> cryptoUtilProvider;

  private final Provider<Gson> gsonProvider;

  private final Provider<AppDatabase> appDatabaseProvider;

  public OrganizationPreferences_Factory(Provider<Context> contextProvider,
      Provider<CryptoUtil> cryptoUtilProvider, Provider<Gson> gsonProvider,
      Provider<AppDatabase> appDatabaseProvider) {
    this.contextProvider = contextProvider;
    this.cryptoUtilProvider = cryptoUtilProvider;
    this.gsonProvider = gsonProvider;
    this.appDatabaseProvider = appDatabaseProvider;
  }

  public static OrganizationPreferences_Factory create(Provider<Context> contextProvider,
      Provider<CryptoUtil> cryptoUtilProvider, Provider<Gson> gsonProvider,
      Provider<AppDatabase> appDatabaseProvider) {
    return new OrganizationPreferences_Factory(contextProvider, cryptoUtilProvider, gsonProvider, appDatabaseProvider);
  }

  /**
   * Callers that already hold the four dependencies can use this to skip the providers entirely;
   * the argument order must match the OrganizationPreferences constructor.
   */
  public static OrganizationPreferences newInstance(Context context, CryptoUtil cryptoUtil,
      Gson gson, AppDatabase database) {
    return new OrganizationPreferences(context, cryptoUtil, gson, database);
  }

  @Override
  public OrganizationPreferences get() {
    // Arguments evaluate left to right, so AppDatabase is requested last, after the other three
    // providers have returned.
    return newInstance(contextProvider.get(), cryptoUtilProvider.get(), gsonProvider.get(), appDatabaseProvider.get());
  }
}
