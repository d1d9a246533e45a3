/*
 * Mutable holder of a label with start and end ints; no ordering between start and end is
 * enforced.
 */
package permissions;

public final class LabeledRange {
    public String label;
    public int start;
    public int end;
}
