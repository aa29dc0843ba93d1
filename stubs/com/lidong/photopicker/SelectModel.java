package com.lidong.photopicker;

/**
 * Stand-in for the photo picker's selection mode.
 */
public enum SelectModel {
    SINGLE, MULTI
}
