/*
 * Runs a scrolled search against a catalogue over the Elasticsearch high-level REST client and
 * streams each page of hits to a consumer until a result cap is reached or no more hits come back.
 * The two convenience entry points pass a response parser's parse method as that consumer, and the
 * second one then returns what the parser collected. Index, type, fetched fields, sort field, page
 * size and cap all come from the request parameters. The server-side scroll context is cleared
 * after a normal finish and also when any step fails, and failures surface as a
 * CatalogueException.
 */
package nl.ixvodex.archive.client;

import java.util.function.Consumer;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.elasticsearch.action.search.ClearScrollRequest;
import org.elasticsearch.action.search.ClearScrollResponse;
import org.elasticsearch.action.search.SearchRequest;
import org.elasticsearch.action.search.SearchResponse;
import org.elasticsearch.action.search.SearchScrollRequest;
import org.elasticsearch.client.RequestOptions;
import org.elasticsearch.client.RestHighLevelClient;
import org.elasticsearch.common.unit.TimeValue;
import org.elasticsearch.index.query.BoolQueryBuilder;
import org.elasticsearch.search.Scroll;
import org.elasticsearch.search.SearchHit;
import org.elasticsearch.search.builder.SearchSourceBuilder;
import org.elasticsearch.search.sort.SortOrder;

public final class CatalogueQueryExecutor {

    /**
     * An empty exclude list means source filtering is driven only by the required-field includes.
     */
    private static final String[] EXCLUDES = new String[] {};
    private static final Logger log = LogManager.getLogger();

    private CatalogueQueryExecutor(){

    }

    /**
     * Runs the search only for the parser's side effects; any accumulated result stays inside the
     * parser for the caller to read.
     */
    public static void searchInCatalogue(BoolQueryBuilder queryBuilderClass,
            ElasticSearchResponseParser parser,
            ElasticRequestParameters requestParameters, RestHighLevelClient client) {
        performSearch(queryBuilderClass, parser::parse, requestParameters, client);

    }

    /**
     * The cast to T is unchecked, so the caller's chosen T must match what this parser's getResult
     * returns or a ClassCastException appears where the value is used.
     */
    public static <T> T getResultFromCatalogue(BoolQueryBuilder queryBuilderClass,
            ElasticSearchResponseParser parser,
            ElasticRequestParameters requestParameters, RestHighLevelClient client) {

        performSearch(queryBuilderClass, parser::parse, requestParameters, client);
        return (T) parser.getResult();
    }

    /**
     * Pages are delivered to the consumer in server order, and at most getMaxResultSize hits in
     * total are passed on, even when the catalogue holds more.
     */
    public static void performSearch(BoolQueryBuilder queryBuilderClass,
            Consumer<SearchHit[]> consumer,
            ElasticRequestParameters requestParameters, RestHighLevelClient client) {

        SearchResponse scrollResponse;
        SearchRequest searchRequest = new SearchRequest();
        // Declared outside the try so the catch block can still release the scroll context if the
        // search or a later scroll call throws.
        String scrollId = null;

        try {
            long start = System.currentTimeMillis();
            long duration;
            int totalHits = 0;

            // The 15 minute keep-alive is sent again with every scroll request, so it bounds the
            // time between pages, not the whole search.
            final Scroll scroll = new Scroll(TimeValue.timeValueMinutes(15L));
            if (requestParameters.getIndex() != null) {
                searchRequest.indices(requestParameters.getIndex());
            }

            if (requestParameters.getType() != null) {
                searchRequest.types(requestParameters.getType());
            }

            searchRequest.scroll(scroll);

            SearchSourceBuilder searchSourceBuilder = new SearchSourceBuilder();
            searchSourceBuilder.query(queryBuilderClass);
            if (requestParameters.getRequiredFields() != null) {
                searchSourceBuilder.fetchSource(requestParameters.getRequiredFields(), EXCLUDES);
            }
            if (requestParameters.getSortField() != null) {
                searchSourceBuilder.sort(requestParameters.getSortField(), SortOrder.DESC);
            }
            // getQuerySize is the page size per round trip; the overall cap is applied separately
            // in the loop below.
            searchSourceBuilder.size(requestParameters.getQuerySize());
            searchRequest.source(searchSourceBuilder);

            SearchResponse response = client.search(searchRequest, RequestOptions.DEFAULT);
            scrollId = response.getScrollId();
            SearchHit[] searchHits = response.getHits().getHits();

            // Stops on an empty or null page, or once the cap has been met; a cap of zero or less
            // means no page is ever passed on.
            while ((searchHits != null && searchHits.length > 0 && ((totalHits < requestParameters
                    .getMaxResultSize())))) {

                // Example: with a cap of 100, 90 hits already delivered and a page of 25, len is
                // 10, so only the first 10 hits are passed on and totalHits reaches 100, which
                // ends the loop after the next fetch.
                if (((totalHits + searchHits.length) > requestParameters.getMaxResultSize())) {
                    int len = requestParameters.getMaxResultSize() - totalHits;
                    searchHits = ArrayUtils.subarray(searchHits, 0, len);
                }
                consumer.accept(searchHits);
                totalHits += searchHits.length;
                // The latest scroll id is used each round because the server may return a new id
                // with every response.
                SearchScrollRequest scrollRequest = new SearchScrollRequest(scrollId);
                scrollRequest.scroll(scroll);
                scrollResponse = client.scroll(scrollRequest, RequestOptions.DEFAULT);
                scrollId = scrollResponse.getScrollId();
                searchHits = scrollResponse.getHits().getHits();
            }

            ClearScrollRequest clearScrollRequest = new ClearScrollRequest();
            clearScrollRequest.addScrollId(scrollId);
            ClearScrollResponse clearScrollResponse = client
                    .clearScroll(clearScrollRequest, RequestOptions.DEFAULT);
            // Reset after a successful clear so the catch block does not try to clear the same
            // context again if a later step throws.
            scrollId = null;
            long stop = System.currentTimeMillis();
            boolean isSuccessful = clearScrollResponse.isSucceeded();

            // Elapsed milliseconds are turned into whole seconds by truncation, for example 2500
            // ms gives 2.5f and then 2.
            duration = (long) ((stop - start) / 1000f);
            if (log.isDebugEnabled()) {
                log.debug("Query finished in  " + duration + " seconds. Request was successful:"
                        + isSuccessful);
            }

        } catch (Exception e) {
            // Best-effort cleanup: a failure while clearing is only logged, so the original
            // exception is the one that is rethrown.
            if (scrollId != null) {
                try {
                    ClearScrollRequest clearScrollRequest = new ClearScrollRequest();
                    clearScrollRequest.addScrollId(scrollId);
                    client.clearScroll(clearScrollRequest, RequestOptions.DEFAULT);
                } catch (Exception clearException) {
                    log.debug("Could not clear scroll context", clearException);
                }
            }
            // Every failure, including ones thrown by the consumer, is rethrown as
            // CatalogueException with the original message appended and the cause kept.
            throw new CatalogueException(
                    "Please check if you have configured the correct URL in the SystemConfigFiles/Archives.xml and that the catalogue is available!"
                            + e.getMessage(), e);
        }

    }

}
