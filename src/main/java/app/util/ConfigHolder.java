/*
 * Copies five settings from an OfflineModeDelegate into final fields, casting each one. A value of
 * the wrong type throws ClassCastException in the constructor, while a null passes through.
 */
package app.util;

import offline.OfflineModeDelegate;

public final class ConfigHolder {
   public final SharedState state;
   public final ConfigData config;
   public final PrimarySide primary;
   public final PrimarySide secondary;
   public final Options options;

   public ConfigHolder(OfflineModeDelegate builder) {
      super();
      this.state = (SharedState) builder.state;
      this.config = (ConfigData) builder.config;
      this.primary = (PrimarySide) builder.primary;
      this.secondary = (PrimarySide) builder.secondary;
      this.options = (Options) builder.options;
   }
}
