package nativeads;

import java.util.ArrayList;

/**
 * Where ads go, as positions in the list that holds them: the fixed positions (the callers keep
 * them sorted and without duplicates), then one every repeatInterval positions after the last of
 * them. A repeatInterval of 0 places ads at the fixed positions only.
 */
public final class AdPositioning {
    public final ArrayList<Integer> fixedPositions = new ArrayList<>();
    public int repeatInterval;

    /** The list position of the ad slot with this index. */
    public int slot(int index) {
        int fixed = fixedPositions.size();
        if (index < fixed) {
            return fixedPositions.get(index);
        }
        if (repeatInterval <= 0) {
            return Integer.MAX_VALUE;
        }
        int last = fixed == 0 ? -1 : fixedPositions.get(fixed - 1);
        return last + (index - fixed + 1) * repeatInterval;
    }
}
