/*
 * Singleton Writer for a bounding-box record with five fields: xMin, yMin, xMax, yMax and
 * confidenceScore. Each field has a Descriptor that pairs its name with an unmodifiable map from
 * ChannelTask.class to an IntKey field number. write adds the five descriptors to the Output in
 * that fixed order.
 */
package app.util;

import encoding.Descriptor;
import encoding.Output;
import encoding.Writer;

import java.io.IOException;
import java.util.HashMap;

public final class BoundingBoxSerializer implements Writer {
   public static final BoundingBoxSerializer INSTANCE = new BoundingBoxSerializer();
   public static final Descriptor xMinDescriptor;
   public static final Descriptor yMinDescriptor;
   public static final Descriptor xMaxDescriptor;
   public static final Descriptor yMaxDescriptor;
   public static final Descriptor confidenceScoreDescriptor;

   static {
      // Field numbers run 1 to 5 in declaration order. Each one-entry map is copied into an
      // unmodifiable map before the Descriptor takes it.
      HashMap xMinMap = CommonHelpers.singletonClassMap(ChannelTask.class, new IntKey(1));
      xMinDescriptor = new Descriptor(CommonHelpers.unmodifiableCopy(xMinMap), "xMin");

      HashMap yMinMap = CommonHelpers.singletonClassMap(ChannelTask.class, new IntKey(2));
      yMinDescriptor = new Descriptor(CommonHelpers.unmodifiableCopy(yMinMap), "yMin");

      HashMap xMaxMap = CommonHelpers.singletonClassMap(ChannelTask.class, new IntKey(3));
      xMaxDescriptor = new Descriptor(CommonHelpers.unmodifiableCopy(xMaxMap), "xMax");

      HashMap yMaxMap = CommonHelpers.singletonClassMap(ChannelTask.class, new IntKey(4));
      yMaxDescriptor = new Descriptor(CommonHelpers.unmodifiableCopy(yMaxMap), "yMax");

      HashMap confidenceScoreMap = CommonHelpers.singletonClassMap(ChannelTask.class, new IntKey(5));
      confidenceScoreDescriptor = new Descriptor(CommonHelpers.unmodifiableCopy(confidenceScoreMap), "confidenceScore");
   }

   @Override
   public final void write(Object o, Object o1) throws IOException {
      // The second argument must be an Output, or a ClassCastException is thrown. The first
      // argument, the object being written, is never read.
      Output output = (Output) o1;
      // Every field is written without a value
      output.add(xMinDescriptor, null);
      output.add(yMinDescriptor, null);
      output.add(xMaxDescriptor, null);
      output.add(yMaxDescriptor, null);
      output.add(confidenceScoreDescriptor, null);
   }
}
