package eb;

import bb.Settings;

/**
 * Items ranked by score; {@link app.scheduler.SortOrderComparator#floatOrder} sorts them, lowest first.
 */
public final class Ranking {

    /**
     * The settings shared by every ranking.
     */
    public static final Settings settings = new Settings();

    public static final class Ranked {

        public final float score;

        public Ranked(float score) {
            this.score = score;
        }
    }
}
