package app.taskloop;

/**
 * Base class of the app's tasks.
 */
public abstract class BaseTask {
}
