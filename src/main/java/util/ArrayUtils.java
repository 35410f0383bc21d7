package util;

public final class ArrayUtils {
    /**
     * True when the array holds a string equal to value.
     */
    public static boolean contains(String value, String[] array) {
        for (String item : array) {
            if (item.equals(value))
                return true;
        }
        return false;
    }
}
