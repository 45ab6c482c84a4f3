/*
 * Builds signed request parameters. getSign sorts a copy of the parameters by name, joins them as
 * raw name=value pairs and signs the result with the app key via SHA1Util.
 * generateSignRequestContent URL-encodes the parameters in their given order and appends sign=
 * with that signature. The app key comes from XGInfo, so XGInfo.init must have run first.
 */
package com.syverio.client.core.utils;

import com.syverio.client.api.utils.XGInfo;
import com.syverio.client.data.utils.SHA1Util;

import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import org.apache.http.NameValuePair;

public class SignUtils {

    /**
     * SimpleDateFormat is not thread-safe, so threads must not use this shared instance
     * concurrently without synchronization.
     */
    public static final SimpleDateFormat SIMPLE_DATE_FORMAT = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US);

    /**
     * HMAC-SHA1, with the XG app key, of the params sorted by name and joined as name=value&amp;... with raw values.
     */
    public static String getSign(List<NameValuePair> params) throws Exception {
        // Sorts a copy, so the caller's list keeps its order for the encoded request.
        List<NameValuePair> sorted = new ArrayList<>(params);
        Collections.sort(sorted, new Comparator<NameValuePair>() {
            @Override
            public int compare(NameValuePair left, NameValuePair right) {
                // String.compareTo orders by char code, so uppercase names sort before lowercase
                // ones. Collections.sort is stable, so duplicate names keep their input order.
                return left.getName().compareTo(right.getName());
            }
        });
        StringBuilder sb = new StringBuilder();
        for (NameValuePair param : sorted) {
            if (sb.length() > 0) {
                sb.append('&');
            }
            // Values go in unencoded; for example, b=2 and a=1 are signed as a=1&b=2. A null value
            // is appended as the text null.
            sb.append(param.getName()).append('=').append(param.getValue());
        }
        return SHA1Util.HmacSHA1Encrypt(sb.toString().getBytes("UTF-8"), XGInfo.getXGAppKey());
    }

    /**
     * The params as a URL-encoded query string, followed by their sign.
     */
    public static String generateSignRequestContent(List<NameValuePair> params) throws Exception {
        StringBuilder sb = new StringBuilder();
        for (NameValuePair param : params) {
            // URLEncoder.encode throws a NullPointerException for a null name or value.
            sb.append(URLEncoder.encode(param.getName(), "UTF-8")).append('=')
                    .append(URLEncoder.encode(param.getValue(), "UTF-8")).append('&');
        }
        // The trailing & from the loop separates the last pair from sign, and an empty list gives
        // just the sign= pair.
        return sb.append("sign=").append(getSign(params)).toString();
    }
}
