package app.results;

/**
 * The result of an Action that has nothing to return.
 */
public final class Done {
    public static final Done INSTANCE = new Done();

    private Done() {
    }
}
