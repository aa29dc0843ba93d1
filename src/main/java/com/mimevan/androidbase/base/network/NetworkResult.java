package com.mimevan.androidbase.base.network;

/**
 * Marks the end of a request on the owner's handler.
 */
public class NetworkResult {
}
