package com.telvolio.webapp.utils;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

public class URLStringUtils {

    /**
     * The query parameters of a URL (the part after the first '?'), names and values decoded
     * with the given charset after the split. A name without '=' maps to "". Empty map when there
     * is no query.
     */
    public static Map<String, String> paramToMap(String url, String charset) {
        Map<String, String> map = new HashMap<String, String>();
        int start = url.indexOf('?');
        if (start < 0) {
            return map;
        }
        // Split before decoding, so an encoded '&' or '=' stays inside its value. Example:
        // "a=1&b=%26" gives a → "1" and b → "&".
        for (String pair : url.substring(start + 1).split("&")) {
            if (pair.length() == 0) {
                continue;
            }
            // Only the first '=' splits, so "a=b=c" gives a → "b=c". A repeated name keeps its
            // last value.
            int eq = pair.indexOf('=');
            String name = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            map.put(decode(name, charset), decode(value, charset));
        }
        return map;
    }

    // A malformed value (a bare '%') or an unknown charset keeps the text as it is.
    private static String decode(String s, String charset) {
        try {
            // URLDecoder also turns '+' into a space.
            return URLDecoder.decode(s, charset);
        } catch (UnsupportedEncodingException e) {
            return s;
        } catch (IllegalArgumentException e) {
            return s;
        }
    }
}
