package app.core;

import app.buffer.BufferException;

/**
 * Thrown when a scheduler fails to decode an input into an output.
 */
public class DecodeException extends BufferException {
}
