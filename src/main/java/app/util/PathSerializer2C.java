/*
 * Singleton Writer whose write always throws the error StringUtils.errorFor builds for the object.
 * Its static block reduces to copying a map from ChannelTask.class to IntKey(2).
 */
package app.util;

import common.StringUtils;
import encoding.Writer;

public final class PathSerializer2C implements Writer {
   public static final PathSerializer2C INSTANCE = new PathSerializer2C();

   @Override
   public final void write(Object o, Object o1) {
      throw StringUtils.errorFor(o);
   }

   static {
      CommonHelpers.copyAndDiscard(CommonHelpers.singletonClassMap(ChannelTask.class,
            CommonHelpers.createKeyedEntry(CommonHelpers.singletonClassMap(ChannelTask.class, new IntKey(1)), 2)));
   }
}
