/*
 * Checked exception, with an optional message, for failed picture handling.
 */
package com.ixleto.jingzi;

/**
 * A picture could not be decoded, encoded or written.
 */
public class BitmapDecodeException extends Exception {

    public BitmapDecodeException() {
    }

    public BitmapDecodeException(String message) {
        super(message);
    }
}
