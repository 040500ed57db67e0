/*
 * Sorts scheduler slots by descending order when mode is 0, and otherwise sorts ranked items by
 * ascending score.
 */
package app.scheduler;

import eb.Ranking;

import java.util.Comparator;

public final class SortOrderComparator implements Comparator {
    public static final SortOrderComparator intOrder = new SortOrderComparator(0);
    public static final SortOrderComparator floatOrder = new SortOrderComparator(1);

    /**
     * Only 0 is special, so any other value, not just 1, compares by score.
     */
    public final int mode;

    public SortOrderComparator(int mode) {

        super();

        this.mode = mode;
    }

    @Override
    public final int compare(Object o1, Object o2) {
        int result;
        switch (this.mode) {
            case 0:
                // Descending by order value
                SlotTable.Slot k1 = (SlotTable.Slot) o1;
                SlotTable.Slot k2 = (SlotTable.Slot) o2;
                // Operands are reversed for descending order: orders 5 and 3 give -1, so 5 sorts
                // first.
                result = k2.order == k1.order ? 0 : k2.order < k1.order ? -1 : 1;
                break;
            default:
                // Float.compare puts NaN after every other score.
                result = Float.compare(
                        ((Ranking.Ranked)o1).score,
                        ((Ranking.Ranked)o2).score
                );
                break;
        }

        return result;
    }
}
