/*
 * Holds one public, mutable static Thread, which is null until code assigns it.
 */
package app.util;

public abstract class ThreadHolder {
   public static Thread mainThread;
}
