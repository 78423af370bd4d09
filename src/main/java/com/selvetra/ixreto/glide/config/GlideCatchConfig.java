/*
 * Holds the image cache directory name and its size limit of 150 * 1000000 bytes.
 */
package com.selvetra.ixreto.glide.config;

public class GlideCatchConfig {
    public static final String GLIDE_CACHE_DIR = "ImgCache";
    public static final int GLIDE_CATCH_SIZE = 150 * 1000000;
}
