/*
 * Supplies HTTP headers on demand, with refresh and dispose hooks; by default every method does
 * nothing extra, so NONE and implementers that override nothing yield an empty header set.
 */
package nl.ixvodex.fews.common.http;

import java.net.http.HttpHeaders;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BiPredicate;

public interface HttpHeadersProvider {
    HttpHeadersProvider NONE = new HttpHeadersProvider() {
        @Override
        public String toString() {
            return "NONE";
        }
    };
    Map<String, List<String>> EMPTY_HTTP_HEADERS_MAP = new LinkedHashMap<>();

    default HttpHeaders getHttpHeaders() {
        // Accepts every name-value pair, though with an empty map the result still holds no
        // headers.
        final BiPredicate<String, String> filter = (s, s2) -> true;
        return HttpHeaders.of(EMPTY_HTTP_HEADERS_MAP, filter);
    }

    default void refresh() throws Exception {

    }

    default void dispose() {

    }
}
