package app.config;

/**
 * Configuration passed to a task when it is created.
 */
public final class InitConfig {
}
