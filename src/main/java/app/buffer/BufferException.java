package app.buffer;

/**
 * Thrown when a scheduler fails to take or hand out a buffer.
 */
public class BufferException extends Exception {
}
