package com.calvodex.pam360.preferences;

import android.content.Context;

import crypto.CryptoUtil;

import javax.inject.Provider;

/**
 * Stores providers, not values, so Context and CryptoUtil are only resolved when get() runs.
 */
public final class LoginPreferences_Factory implements Provider {
  private final Provider<Context> contextProvider;

  private final Provider<CryptoUtil> cryptoUtilProvider;

  public LoginPreferences_Factory(Provider<Context> contextProvider,
      Provider<CryptoUtil> cryptoUtilProvider) {
    this.contextProvider = contextProvider;
    this.cryptoUtilProvider = cryptoUtilProvider;
  }

  public static LoginPreferences_Factory create(Provider<Context> contextProvider,
      Provider<CryptoUtil> cryptoUtilProvider) {
    return new LoginPreferences_Factory(contextProvider, cryptoUtilProvider);
  }

  public static LoginPreferences newInstance(Context context, CryptoUtil cryptoUtil) {
    return new LoginPreferences(context, cryptoUtil);
  }

  @Override
  public LoginPreferences get() {
    return newInstance(contextProvider.get(), cryptoUtilProvider.get());
  }
}
