/*
 * Feeds pointer positions to a PointerTracker for velocity tracking. Positions are packed longs,
 * with the x float bits in the high 32 bits and y in the low 32. applyVelocitySample smooths
 * positions through a three-slot ring kept in the caller's SampleBuffer and, when given an
 * orientation, keeps one axis chosen by config.mode. The two resolve methods apply the same
 * projection to a sample's current or previous position without smoothing.
 */
package app.util;

import geometry.OffsetMath;
import gesture.Orientation;
import gesture.SampleBuffer;
import input.PointerTracker;
import pointer.AxisConfig;
import pointer.PointerSample;
import tracking.TrackerHolder;

import java.util.ArrayList;

import kotlin.collections.CollectionsKt;

public abstract class VelocityHelper {

   /**
    * Pass the same SampleBuffer for every sample of one pointer stream, because samples and
    * nextIndex carry over between calls. target.tracker must be a PointerTracker.
    */
   public static final void applyVelocitySample(TrackerHolder target, PointerSample sample, Orientation orientation, AxisConfig config, SampleBuffer state, long timestamp) {

      ArrayList<PointerSample> samples = state.samples;
      // These raw coordinates are kept when the sample is not averaged.
      float x = Float.intBitsToFloat((int)(sample.position >> 32));
      float y = Float.intBitsToFloat((int)(sample.position & 0xffffffffL));
      // A new press empties the ring, so samples from an earlier gesture are not averaged in.
      if (!sample.previousPressed && sample.pressed) {
         state.nextIndex = 0;
         samples.clear();
      }

      // While the pressed state is unchanged, use the mean of the last three samples
      if (!VelocityHelper.isInvalidSample(sample) && (sample.previousPressed || !sample.pressed)) {
         // Until three samples are held, new ones are appended and nextIndex stays put. After
         // that, the oldest sample, in slot nextIndex, is overwritten.
         if (samples.size() == 3) {
            samples.set(state.nextIndex++, sample);
         } else {
            samples.add(sample);
         }

         // The write slot cycles 0, 1, 2, 0: a write at slot 2 leaves 3, which is reset here to 0.
         if (state.nextIndex == 3) {
            state.nextIndex = 0;
         }

         // The mean covers only the samples held, which early on may be one or two. x values 10,
         // 12 and 14 give 12.
         ArrayList<Float> xs = new ArrayList<>(samples.size());
         int xCount = samples.size();
         for (int i = 0; i < xCount; i++) {
            xs.add(Float.valueOf(Float.intBitsToFloat((int)(samples.get(i).position >> 32))));
         }
         x = (float) CollectionsKt.averageOfFloat(xs);

         ArrayList<Float> ys = new ArrayList<>(samples.size());
         int yCount = samples.size();
         for (int i = 0; i < yCount; i++) {
            ys.add(Float.valueOf(Float.intBitsToFloat((int)(samples.get(i).position & 0xffffffffL))));
         }
         y = (float) CollectionsKt.averageOfFloat(ys);
      }

      long packed = (long)Float.floatToRawIntBits(x) << 32 | (long)Float.floatToRawIntBits(y) & 0xffffffffL;
      // With no orientation, the packed position, averaged or not, goes to the tracker unchanged.
      if (orientation != null) {
         float value;
         // Mode 1 keeps x and mode 2 keeps y. Any other mode sends the full position and returns
         // early.
         switch(config.mode) {
         case 1:
            value = Float.intBitsToFloat((int)(packed >> 32));
            break;
         case 2:
            value = Float.intBitsToFloat((int)(packed & 0xffffffffL));
            break;
         default:
            long velocityWithPending = OffsetMath.combine(packed, timestamp);
            ((PointerTracker) target.tracker).addPosition(sample.id, velocityWithPending);
            return;
         }

         // The kept value moves onto the orientation's axis and the other axis is zeroed. Mode 2
         // with y = 5 under Horizontal gives (5, 0).
         if (orientation == Orientation.Horizontal) {
            packed = (long)Float.floatToRawIntBits(value) << 32 | (long)Float.floatToRawIntBits(0.0F) & 0xffffffffL;
         } else {
            packed = (long)Float.floatToRawIntBits(0.0F) << 32 | (long)Float.floatToRawIntBits(value) & 0xffffffffL;
         }
      }

      long velocityWithPending = OffsetMath.combine(packed, timestamp);
      ((PointerTracker) target.tracker).addPosition(sample.id, velocityWithPending);
   }

   /**
    * True only on release, when the pointer was down before and is up now. Such samples skip the
    * ring.
    */
   public static final boolean isInvalidSample(PointerSample sample) {
      return sample.previousPressed && !sample.pressed;
   }

   /**
    * Example: with mode 1 and x = 7, Horizontal gives (7, 0) and any other orientation gives (0,
    * 7). A null orientation or any other mode returns the position unchanged.
    */
   public static final long resolveCrossOffset(PointerSample sample, Orientation orientation, AxisConfig config) {
      if (orientation == null) {
         return sample.position;
      } else {
         float value;
         switch(config.mode) {
         case 1:
            value = Float.intBitsToFloat((int)(sample.position >> 32));
            break;
         case 2:
            value = Float.intBitsToFloat((int)(sample.position & 0xffffffffL));
            break;
         default:
            return sample.position;
         }

         float low;
         float high;
         if (orientation == Orientation.Horizontal) {
            low = 0.0F;
            high = value;
         } else {
            low = value;
            high = 0.0F;
         }

         return (long)Float.floatToRawIntBits(high) << 32 | (long)Float.floatToRawIntBits(low) & 0xffffffffL;
      }
   }

   /**
    * Applies the same projection as resolveCrossOffset, but to previousPosition.
    */
   public static final long resolveMainOffset(PointerSample sample, Orientation orientation, AxisConfig config) {
      long previousPosition = sample.previousPosition;
      if (orientation == null) {
         return previousPosition;
      } else {
         float value;
         switch(config.mode) {
         case 1:
            value = Float.intBitsToFloat((int)(previousPosition >> 32));
            break;
         case 2:
            value = Float.intBitsToFloat((int)(previousPosition & 0xffffffffL));
            break;
         default:
            return previousPosition;
         }

         float low;
         float high;
         if (orientation == Orientation.Horizontal) {
            low = 0.0F;
            high = value;
         } else {
            low = value;
            high = 0.0F;
         }

         return (long)Float.floatToRawIntBits(high) << 32 | (long)Float.floatToRawIntBits(low) & 0xffffffffL;
      }
   }
}
