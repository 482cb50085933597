package com.ixleto.jingzi;

/**
 * The storage is too full to save a picture.
 */
public class StorageException extends Exception {
}
