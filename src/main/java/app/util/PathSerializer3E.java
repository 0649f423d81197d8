/*
 * Singleton Writer whose write always throws the error StringUtils.errorFor builds for the object.
 * Since each createKeyedEntry returns only its new key, the static block reduces to copying a map
 * from ChannelTask.class to IntKey(3).
 */
package app.util;

import common.StringUtils;
import encoding.Writer;

public final class PathSerializer3E implements Writer {
   public static final PathSerializer3E INSTANCE = new PathSerializer3E();

   @Override
   public final void write(Object o, Object o1) {
      throw StringUtils.errorFor(o);
   }

   static {
      CommonHelpers.copyAndDiscard(CommonHelpers.singletonClassMap(ChannelTask.class,
            CommonHelpers.createKeyedEntry(CommonHelpers.singletonClassMap(ChannelTask.class,
                  CommonHelpers.createKeyedEntry(CommonHelpers.singletonClassMap(ChannelTask.class, new IntKey(1)), 2)), 3)));
   }
}
