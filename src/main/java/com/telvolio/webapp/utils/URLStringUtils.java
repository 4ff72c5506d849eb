package com.telvolio.webapp.utils;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

public class URLStringUtils {

    /**
     * The query parameters of a URL (the part after the first '?'), names and values decoded.
     * A name without '=' maps to "". Empty map when there is no query.
     */
    public static Map<String, String> paramToMap(String url) {
        Map<String, String> map = new HashMap<String, String>();
        int start = url.indexOf('?');
        if (start < 0) {
            return map;
        }
        for (String pair : url.substring(start + 1).split("&")) {
            if (pair.length() == 0) {
                continue;
            }
            int eq = pair.indexOf('=');
            String name = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            map.put(decode(name), decode(value));
        }
        return map;
    }

    // A value the caller already decoded may hold a bare '%'; it is then kept as it is.
    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return s;
        } catch (IllegalArgumentException e) {
            return s;
        }
    }
}
