/*
 * Returns a random UUID as 32 hex characters by dropping its four hyphens.
 */
package com.welnodor.logincenter.utils;

import java.util.UUID;

public class UUIDUtils {
    public static String getUUID() {
        return UUID.randomUUID().toString().replace("-", "");
    }
}
