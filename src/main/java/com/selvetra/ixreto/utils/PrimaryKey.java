/*
 * Returns a new random version 4 UUID on each call.
 */
package com.selvetra.ixreto.utils;

import java.util.UUID;

/***
 * 生成不重复的主键(随机 UUID)，例如上传文件的 key
 */
public class PrimaryKey {

    public static UUID get() {
        return UUID.randomUUID();
    }
}
