/*
 * Stateless static helpers covering code-to-name lookups, Kotlin unsigned and range arithmetic,
 * Descriptor and key-map construction, StringBuilder joins, list-in-map insertion and Kotlin Pair
 * builders for style attributes. The map helpers return either mutable one-entry maps or
 * unmodifiable snapshots, and the append helpers change the caller's builder.
 */
package app.util;

import androidx.recyclerview.widget.RecyclerView;

import app.navigation.DescriptorBuilder;

import com.google.crypto.tink.proto.KeyTemplate;

import encoding.Descriptor;

import keys.IntAdapterKey;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import kotlin.Pair;
import kotlin.TuplesKt;
import kotlin.UInt;
import kotlin.ranges.IntRange;

import style.IdAttribute;
import style.IdAttributeValue;
import style.IndexAttribute;
import style.IntAttribute;
import style.IntAttributeValue;
import style.SizeValue;

public abstract class CommonHelpers {

   /**
    * Codes 1 to 4 give layout mode names. Any other code yields the text "null", not a null
    * reference.
    */
   public static String layoutModeName(int mode) {
      String name;
      switch(mode) {
      case 1:
         name = "Wrap";
         break;
      case 2:
         name = "Fixed";
         break;
      case 3:
         name = "Expand";
         break;
      case 4:
         name = "MatchParent";
         break;
      default:
         name = "null";
      }

      return name;
   }

   /**
    * Only codes 1 to 3 are accepted. Any other code reaches throw null, which raises
    * NullPointerException.
    */
   public static String crashKindName(int kind) {
      String name;
      switch(kind) {
      case 1:
         name = "fatal";
         break;
      case 2:
         name = "nonfatal";
         break;
      case 3:
         name = "anr";
         break;
      default:
         throw null;
      }

      return name;
   }

   /**
    * Int addition wraps, so the raw result is the unsigned sum modulo 2^32. Raw -1 (4294967295u)
    * plus 1 gives 0.
    */
   public static int addUnsigned(UInt value, int other) {
      return UInt.constructor_impl(value.unbox_impl() + other);
   }

   /**
    * Adds other to the range's last element, so 0..9 with other 5 gives 14.
    */
   public static int addEndInclusive(IntRange range, int other) {
      return range.getEndInclusive().intValue() + other;
   }

   public static IntKey createKeyedEntry(HashMap map, int primaryType) {
      // The copy is discarded; only the new key is returned
      Collections.unmodifiableMap(new HashMap(map));
      return new IntKey(primaryType);
   }

   public static IntAdapterKey createAdapterEntry(HashMap targetMap, int node) {
      // The copy is discarded; only the new key is returned
      Collections.unmodifiableMap(new HashMap(targetMap));
      return new IntAdapterKey(node);
   }

   /**
    * Puts IntKey(tag) under ChannelTask.class in the builder's properties, creating the map if
    * absent and replacing any earlier entry. It then snapshots the map into an unmodifiable copy,
    * so later edits to the builder do not reach this Descriptor. builder.name must be a String.
    */
   public static Descriptor buildDescriptor(int tag, DescriptorBuilder builder) {
      IntKey node = new IntKey(tag);

      if (builder.properties == null) {
         builder.properties = new HashMap();
      }

      ((HashMap) builder.properties).put(ChannelTask.class, node);
      String fieldName = (String) builder.name;
      Map immutableMap;
      if (builder.properties == null) {
         immutableMap = Collections.EMPTY_MAP;
      } else {
         immutableMap = Collections.unmodifiableMap(new HashMap((HashMap) builder.properties));
      }

      return new Descriptor(immutableMap, fieldName);
   }

   /**
    * Changes the caller's builder and returns its whole content, not only the appended text.
    */
   public static String appendViewText(RecyclerView view, StringBuilder builder) {
      builder.append(view.C());
      return builder.toString();
   }

   public static String appendTypeUrl(KeyTemplate template, StringBuilder builder) {
      builder.append(template.getTypeUrl());
      return builder.toString();
   }

   /**
    * getMessage may return null, in which case the text "null" is appended.
    */
   public static String appendErrorMessage(Exception e, StringBuilder builder) {
      builder.append(e.getMessage());
      return builder.toString();
   }

   /**
    * The separator goes last: ("a", ':', "b") gives "ab:".
    */
   public static String joinWithChar(String prefix, char separator, String part1) {
      return new StringBuilder(prefix).append(part1).append(separator).toString();
   }

   /**
    * The int separator is appended last, after key: ("p", 1, 2, "k") gives "p1k2".
    */
   public static String joinWithInts(String prefix, int int1, int separator, String key) {
      return new StringBuilder(prefix).append(int1).append(key).append(separator).toString();
   }

   /**
    * ("v", 1, 2, ".", "x") gives "v1.2x".
    */
   public static String joinWithIntsAndStrings(String prefix, int int1, int int2, String key, String versionElement) {
      return new StringBuilder(prefix).append(int1).append(key).append(int2).append(versionElement).toString();
   }

   public static String concat2(String a, String b) {
      return a + b;
   }

   public static String concat3(String a, String b, String c) {
      return a + b + c;
   }

   public static String appendIntAndChar(StringBuilder builder, int value, char suffix) {
      builder.append(value);
      builder.append(suffix);
      return builder.toString();
   }


   public static StringBuilder newJoinedBuilder(String prefix, String index, String delimiter) {
      return new StringBuilder(prefix).append(index).append(delimiter);
   }

   /**
    * Replaces any list already stored under key and returns the new empty list. The map holds that
    * same list, so filling it fills the map's entry.
    */
   public static ArrayList putNewList(LinkedHashMap map, Object key) {
      ArrayList newList = new ArrayList();
      map.put(key, newList);
      return newList;
   }

   public static ArrayList putNewListInMap(Map map, Object key) {
      ArrayList newList = new ArrayList();
      map.put(key, newList);
      return newList;
   }

   /**
    * Returns a mutable one-entry map. The callers shown snapshot it with unmodifiableCopy before
    * it reaches a Descriptor.
    */
   public static HashMap singletonClassMap(final Class key, final IntKey value) {
      HashMap m = new HashMap();
      m.put(key, value);
      return m;
   }

   public static HashMap singletonAdapterMap(final Class key, final IntAdapterKey value) {
      HashMap m = new HashMap();
      m.put(key, value);
      return m;
   }

   /**
    * Copies first, so later changes to map do not show through the returned view.
    */
   public static Map unmodifiableCopy(final HashMap map) {
      return Collections.unmodifiableMap(new HashMap(map));
   }

   /**
    * SizeValue(a, n) is first and c is second; c may be null.
    */
   public static Pair pairOfSizeAndValue(int a, int n, Integer c) {
      return TuplesKt.to(new SizeValue(a, n), c);
   }

   /**
    * The attribute comes first and the wrapped index second. pairWithIndexB wraps the index in
    * IdAttributeValue and pairWithIndexC in IntAttributeValue.
    */
   public static Pair pairWithIndex(int idx, IntAttribute state) {
      return TuplesKt.to(state, new IntAttributeValue(idx));
   }

   public static Pair pairWithIndexB(int idx, IdAttribute state) {
      return TuplesKt.to(state, new IdAttributeValue(idx));
   }

   public static Pair pairWithIndexC(int idx, IndexAttribute state) {
      return TuplesKt.to(state, new IntAttributeValue(idx));
   }

   public static void copyAndDiscard(final HashMap map) {
      Collections.unmodifiableMap(new HashMap(map));
   }
}
