package com.mimevan.androidbase.base.callback;

/**
 * What owns requests: they are tracked and cancelled by owner and request code.
 */
public interface RequestOwner {
}
