/**
 * Declares one shared int-array constant, EMPTY_INTS, whose value is null.
 */
public interface Constants {
    public static final int[] EMPTY_INTS = null;
}
