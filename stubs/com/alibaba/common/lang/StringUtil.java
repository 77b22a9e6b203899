/* Replacement for the outside com.alibaba.common.lang class of the same name: only the members this project calls. */
package com.alibaba.common.lang;

import java.util.ArrayList;
import java.util.List;

/**
 * String utilities; every method accepts null.
 */
public class StringUtil {
    public static boolean isEmpty(String str) {
        return str == null || str.length() == 0;
    }

    public static String trim(String str) {
        return str == null ? null : str.trim();
    }

    /**
     * Trim the string; a blank string gives null.
     */
    public static String trimToNull(String str) {
        String result = trim(str);
        return isEmpty(result) ? null : result;
    }

    /**
     * Strip any of <code>stripChars</code> from both ends; an empty result gives null.
     */
    public static String trimToNull(String str, String stripChars) {
        if (str == null) {
            return null;
        }
        int start = 0;
        int end = str.length();
        while (start < end && stripChars.indexOf(str.charAt(start)) >= 0) {
            start++;
        }
        while (end > start && stripChars.indexOf(str.charAt(end - 1)) >= 0) {
            end--;
        }
        return start == end ? null : str.substring(start, end);
    }

    /**
     * Split the string at any of <code>separatorChars</code>, dropping empty tokens.
     */
    public static String[] split(String str, String separatorChars) {
        if (str == null) {
            return null;
        }
        List tokens = new ArrayList();
        int start = 0;
        for (int i = 0; i <= str.length(); i++) {
            if (i == str.length() || separatorChars.indexOf(str.charAt(i)) >= 0) {
                if (i > start) {
                    tokens.add(str.substring(start, i));
                }
                start = i + 1;
            }
        }
        return (String[]) tokens.toArray(new String[tokens.size()]);
    }
}
