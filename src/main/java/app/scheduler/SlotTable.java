package app.scheduler;

/**
 * Table of slots; {@link SortOrderComparator#intOrder} sorts its slots by order, highest first.
 */
public final class SlotTable {

    public static final class Slot {

        public final int order;

        public Slot(int order) {
            this.order = order;
        }
    }
}
