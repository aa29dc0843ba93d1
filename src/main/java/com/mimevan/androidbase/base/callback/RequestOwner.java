package com.mimevan.androidbase.base.callback;

/**
 * What owns requests and hears their answers: they are tracked and cancelled by owner and
 * request code.
 */
public interface RequestOwner extends ResponseListener {
}
