/*
 * Singleton Writer whose write never touches the output and always throws the result of
 * StringUtils.errorFor for the object.
 */
package app.util;

import common.StringUtils;
import encoding.Writer;

public final class PathSerializer1C implements Writer {
   public static final PathSerializer1C INSTANCE = new PathSerializer1C();

   @Override
   public final void write(Object o, Object o1) {
      throw StringUtils.errorFor(o);
   }

   static {
      CommonHelpers.copyAndDiscard(CommonHelpers.singletonClassMap(ChannelTask.class, new IntKey(1)));
   }
}
