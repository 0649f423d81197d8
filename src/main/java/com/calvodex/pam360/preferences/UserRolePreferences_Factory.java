package com.calvodex.pam360.preferences;

import android.content.Context;

import crypto.CryptoUtil;

import javax.inject.Provider;

/**
 * Stores providers, not values, so Context and CryptoUtil are only resolved when get() runs.
 */
public final class UserRolePreferences_Factory implements Provider {
  private final Provider<Context> contextProvider;

  private final Provider<CryptoUtil> cryptoUtilProvider;

  public UserRolePreferences_Factory(Provider<Context> contextProvider,
      Provider<CryptoUtil> cryptoUtilProvider) {
    this.contextProvider = contextProvider;
    this.cryptoUtilProvider = cryptoUtilProvider;
  }

  public static UserRolePreferences_Factory create(Provider<Context> contextProvider,
      Provider<CryptoUtil> cryptoUtilProvider) {
    return new UserRolePreferences_Factory(contextProvider, cryptoUtilProvider);
  }

  public static UserRolePreferences newInstance(Context context, CryptoUtil cryptoUtil) {
    return new UserRolePreferences(context, cryptoUtil);
  }

  @Override
  public UserRolePreferences get() {
    return newInstance(contextProvider.get(), cryptoUtilProvider.get());
  }
}
