/*
 * Builds GeneralSettingsSerializer objects for injection: get() and newInstance() create a new
 * serializer on every call, while create() returns one shared factory.
 */
package com.calvodex.pam360.preferences.protostore;

import javax.inject.Provider;

public final class GeneralSettingsSerializer_Factory implements Provider {
  @Override
  public GeneralSettingsSerializer get() {
    return newInstance();
  }

  public static GeneralSettingsSerializer_Factory create() {
    return InstanceHolder.INSTANCE;
  }

  public static GeneralSettingsSerializer newInstance() {
    return new GeneralSettingsSerializer();
  }

  /**
   * JVM class loading creates INSTANCE once, on first use of create().
   */
  public static final class InstanceHolder {
    private static final GeneralSettingsSerializer_Factory INSTANCE = new GeneralSettingsSerializer_Factory();

    private InstanceHolder() {}
  }
}
