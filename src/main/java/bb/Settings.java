package bb;

/**
 * Settings shared by rankings.
 */
public final class Settings {
}
