package com.lidong.photopicker;

import java.io.Serializable;

/**
 * Stand-in for the photo picker's image filter: images larger than maxSize bytes are not offered.
 */
public class ImageConfig implements Serializable {
    public long maxSize = Long.MAX_VALUE;
}
