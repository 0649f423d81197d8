/*
 * Holds a start and end as longs, both fixed once constructed.
 */
package app.timing;

public final class TimeRange {

    public final long end;

    public final long start;

    public TimeRange(long start, long end, int i) {
        this.start = start;
        this.end = end;
    }
}
