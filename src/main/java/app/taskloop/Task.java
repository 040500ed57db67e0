package app.taskloop;

/**
 * Marks a class as one of the app's tasks.
 */
public interface Task {
}
