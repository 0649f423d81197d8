package com.calvodex.pam360.preferences;

import android.content.Context;

import crypto.CryptoUtil;

import javax.inject.Provider;

/**
 * Holds providers rather than resolved values; Context and CryptoUtil are fetched only inside
 * get().
 */
public final class SettingsPreferences_Factory implements Provider {
  private final Provider<Context> contextProvider;

  private final Provider<CryptoUtil> cryptoUtilProvider;

  public SettingsPreferences_Factory(Provider<Context> contextProvider,
      Provider<CryptoUtil> cryptoUtilProvider) {
    this.contextProvider = contextProvider;
    this.cryptoUtilProvider = cryptoUtilProvider;
  }

  public static SettingsPreferences_Factory create(Provider<Context> contextProvider,
      Provider<CryptoUtil> cryptoUtilProvider) {
    return new SettingsPreferences_Factory(contextProvider, cryptoUtilProvider);
  }

  public static SettingsPreferences newInstance(Context context, CryptoUtil cryptoUtil) {
    return new SettingsPreferences(context, cryptoUtil);
  }

  @Override
  public SettingsPreferences get() {
    return newInstance(contextProvider.get(), cryptoUtilProvider.get());
  }
}
