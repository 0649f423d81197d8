/*
 * Singleton Writer whose write always throws the error StringUtils.errorFor builds for the object.
 * The static block starts from a map holding IntKey(1) and wraps each level in the next number up
 * to 5. Since createKeyedEntry returns only its new key, it reduces to copying a map from
 * ChannelTask.class to IntKey(5).
 */
package app.util;

import common.StringUtils;
import encoding.Writer;

public final class PathSerializer5 implements Writer {
   public static final PathSerializer5 INSTANCE = new PathSerializer5();

   @Override
   public final void write(Object o, Object o1) {
      throw StringUtils.errorFor(o);
   }

   static {
      CommonHelpers.copyAndDiscard(CommonHelpers.singletonClassMap(ChannelTask.class,
            CommonHelpers.createKeyedEntry(CommonHelpers.singletonClassMap(ChannelTask.class,
                  CommonHelpers.createKeyedEntry(CommonHelpers.singletonClassMap(ChannelTask.class,
                        CommonHelpers.createKeyedEntry(CommonHelpers.singletonClassMap(ChannelTask.class,
                              CommonHelpers.createKeyedEntry(CommonHelpers.singletonClassMap(ChannelTask.class, new IntKey(1)), 2)), 3)), 4)), 5)));
   }
}
