/*
 * Compares dotted numeric version strings part by part.
 */
package com.torbelor.donghang.park.utils;

public class VersionUtils {
    /**
     * 按点分数字比较版本号，version1 较旧时返回负数，空段按 0 计
     */
    public static int compareVersion(String version1, String version2) {
        String[] a = version1.split("\\.");
        String[] b = version2.split("\\.");
        for (int i = 0; i < Math.max(a.length, b.length); i++) {
            // "1.10" against "1.9" compares 10 with 9 and returns 1. "1.2" against "1.2.0" pads
            // the missing part with 0 and returns 0.
            int diff = Long.compare(part(a, i), part(b, i));
            if (diff != 0) {
                return diff;
            }
        }
        return 0;
    }

    private static long part(String[] parts, int i) {
        // Missing and blank parts count as 0. A part that is not a number throws
        // NumberFormatException.
        return i < parts.length && !parts[i].trim().isEmpty() ? Long.parseLong(parts[i].trim()) : 0;
    }
}
