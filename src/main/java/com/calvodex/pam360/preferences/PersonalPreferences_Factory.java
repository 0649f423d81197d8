package com.calvodex.pam360.preferences;

import android.content.Context;

import crypto.CryptoUtil;

import javax.inject.Provider;

/**
 * Holds providers, not values, so Context and CryptoUtil are looked up only when get() runs.
 */
public final class PersonalPreferences_Factory implements Provider {
  private final Provider<Context> contextProvider;

  private final Provider<CryptoUtil> cryptoUtilProvider;

  public PersonalPreferences_Factory(Provider<Context> contextProvider,
      Provider<CryptoUtil> cryptoUtilProvider) {
    this.contextProvider = contextProvider;
    this.cryptoUtilProvider = cryptoUtilProvider;
  }

  public static PersonalPreferences_Factory create(Provider<Context> contextProvider,
      Provider<CryptoUtil> cryptoUtilProvider) {
    return new PersonalPreferences_Factory(contextProvider, cryptoUtilProvider);
  }

  public static PersonalPreferences newInstance(Context context, CryptoUtil cryptoUtil) {
    return new PersonalPreferences(context, cryptoUtil);
  }

  @Override
  public PersonalPreferences get() {
    return newInstance(contextProvider.get(), cryptoUtilProvider.get());
  }
}
