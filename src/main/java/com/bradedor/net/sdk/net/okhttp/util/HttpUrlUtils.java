/*
 * Turns a raw query string into a signature: parseQuery splits it into a map, buildSortedQuery
 * drops "sign" and rejoins the remaining pairs in a fixed order, and getSign hashes that text.
 */
package com.bradedor.net.sdk.net.okhttp.util;

import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class HttpUrlUtils {
    public static Map<String, String> parseQuery(String query) {
        Map<String, String> paramMap = new HashMap<>();
        if(query != null){
            String[] pairs = query.split("[&]");
            for(String pair : pairs){
                // The limit of 2 keeps any later '=' in the value, so "a=b=c" maps a to "b=c"; a
                // pair with no '=' is skipped, and a repeated key keeps its last value.
                String[] keyValue = pair.split("[=]", 2);
                if(keyValue.length > 1){
                    paramMap.put(keyValue[0], keyValue[1]);
                }
            }
        }
        return paramMap;
    }


    public static String buildSortedQuery(String query) {
        String sortedQuery = "";
        List< String> params = new ArrayList<>();
        Map<String, String> paramMap = parseQuery(query);
        Iterator<String> it = paramMap.keySet().iterator();
        while (it.hasNext()){
            String key = it.next();
            if(!key.equals("sign")){
                params.add(key + "="+paramMap.get(key));
            }
        }

        // Sorting the whole "key=value" strings case-insensitively removes the HashMap's
        // unpredictable order, e.g. "b=1", "A=2" become "A=2&b=1".
        Collections.sort(params,String.CASE_INSENSITIVE_ORDER);

        // The counter puts "&" only between pairs, so an empty map gives "".
        int i=0;
        for(String param : params){
            sortedQuery += param;
            i++;
            if(i != params.size()){
                sortedQuery += "&";
            }
        }

        return sortedQuery;
    }


    public static String toSortedQuery(String query) {
        return buildSortedQuery(query);
    }

    /**
     * 签名：按参数名排序（去掉 sign）后的查询串的 MD5（小写十六进制）；算不出时返回空串。
     */
    public static String getSign(String query) {
        try {
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            byte[] digest = md5.digest(toSortedQuery(query).getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                // Masking makes the byte 0 to 255, so each prints as two hex digits, e.g. -1
                // becomes "ff".
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            return "";
        }
    }
}
