/*
 * Supplies PassphrasePreferences instances by pulling a Context, a CryptoUtil and a Gson from
 * stored providers and passing them to the PassphrasePreferences constructor. Construction only
 * records the providers, and nothing is resolved until get(). get() routes through newInstance and
 * creates a new object per call.
 */
package com.calvodex.pam360.preferences;

import android.content.Context;

import crypto.CryptoUtil;

import com.google.gson.Gson;

import javax.inject.Provider;

public final class PassphrasePreferences_Factory implements Provider {
  private final Provider<Context> contextProvider;

  private final Provider<CryptoUtil> cryptoUtilProvider;

  private final Provider<Gson> gsonProvider;

  public PassphrasePreferences_Factory(Provider<Context> contextProvider,
      Provider<CryptoUtil> cryptoUtilProvider, Provider<Gson> gsonProvider) {
    this.contextProvider = contextProvider;
    this.cryptoUtilProvider = cryptoUtilProvider;
    this.gsonProvider = gsonProvider;
  }

  public static PassphrasePreferences_Factory create(Provider<Context> contextProvider,
      Provider<CryptoUtil> cryptoUtilProvider, Provider<Gson> gsonProvider) {
    return new PassphrasePreferences_Factory(contextProvider, cryptoUtilProvider, gsonProvider);
  }

  public static PassphrasePreferences newInstance(Context context, CryptoUtil cryptoUtil, Gson gson) {
    return new PassphrasePreferences(context, cryptoUtil, gson);
  }

  @Override
  public PassphrasePreferences get() {
    // A provider that throws here propagates out of get(), and no PassphrasePreferences is built.
    return newInstance(contextProvider.get(), cryptoUtilProvider.get(), gsonProvider.get());
  }
}
