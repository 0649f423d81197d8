package com.calvodex.pam360.preferences;

import android.content.Context;

import crypto.CryptoUtil;

import javax.inject.Provider;

/**
 * Resolution of Context and CryptoUtil is deferred to get(); the factory itself holds only
 * providers.
 */
public final class PassphrasePreferences_Factory implements Provider {
  private final Provider<Context> contextProvider;

  private final Provider<CryptoUtil> cryptoUtilProvider;

  public PassphrasePreferences_Factory(Provider<Context> contextProvider,
      Provider<CryptoUtil> cryptoUtilProvider) {
    this.contextProvider = contextProvider;
    this.cryptoUtilProvider = cryptoUtilProvider;
  }

  public static PassphrasePreferences_Factory create(Provider<Context> contextProvider,
      Provider<CryptoUtil> cryptoUtilProvider) {
    return new PassphrasePreferences_Factory(contextProvider, cryptoUtilProvider);
  }

  /**
   * Builds directly from ready values, bypassing the providers entirely.
   */
  public static PassphrasePreferences newInstance(Context context, CryptoUtil cryptoUtil) {
    return new PassphrasePreferences(context, cryptoUtil);
  }

  @Override
  public PassphrasePreferences get() {
    return newInstance(contextProvider.get(), cryptoUtilProvider.get());
  }
}
