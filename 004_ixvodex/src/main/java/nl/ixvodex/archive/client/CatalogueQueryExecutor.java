/*
 * Runs a query against an Elasticsearch catalogue through scroll paging and hands each page of
 * hits to a consumer, usually an ElasticSearchResponseParser that accumulates its own result.
 * performSearch builds the request from ElasticRequestParameters, and executeRequest sends it,
 * walks the scroll, caps the hits at the maximum result size, clears the scroll and retries on
 * IOException. getResultFromCatalogue adds a final read of the parser's result after the search.
 * Any failure is wrapped in CatalogueException.
 */
package nl.ixvodex.archive.client;

import java.io.IOException;
import java.util.function.Consumer;

import nl.ixvodex.util.ThreadUtils;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.elasticsearch.action.search.ClearScrollRequest;
import org.elasticsearch.action.search.ClearScrollResponse;
import org.elasticsearch.action.search.SearchRequest;
import org.elasticsearch.action.search.SearchResponse;
import org.elasticsearch.action.search.SearchScrollRequest;
import org.elasticsearch.client.Node;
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
     * Empty exclude list passed with the required fields, so the fetched source is limited only by
     * the includes.
     */
    private static final String[] EXCLUDES = new String[]{};
    private static final Logger log = LogManager.getLogger();

    private CatalogueQueryExecutor() { }

    /**
     * Returns nothing; the caller reads what the parser gathered from the parser itself after this
     * call.
     */
    public static void searchInCatalogue(final BoolQueryBuilder query,
                                         final ElasticSearchResponseParser responseParser,
                                         final ElasticRequestParameters requestParameters,
                                         final RestHighLevelClient restHighLevelClient) {
        performSearch(query, responseParser::parse, requestParameters, restHighLevelClient);
    }

    /**
     * The cast to T is unchecked, so a parser whose result does not match the caller's expected
     * type only fails with ClassCastException where the caller uses the value.
     */
    @SuppressWarnings("unchecked")
    public static  <T> T getResultFromCatalogue(final BoolQueryBuilder query,
                                                final ElasticSearchResponseParser responseParser,
                                                final ElasticRequestParameters requestParameters,
                                                final RestHighLevelClient restHighLevelClient) {
        performSearch(query, responseParser::parse, requestParameters, restHighLevelClient);
        return (T) responseParser.getResult();
    }

    public static void performSearch(final BoolQueryBuilder query,
                                     final Consumer<SearchHit[]> responseConsumer,
                                     final ElasticRequestParameters requestParameters,
                                     final RestHighLevelClient restHighLevelClient) {
        SearchRequest searchRequest = new SearchRequest();

        try {
            final long startTime = System.currentTimeMillis();
            // Each scroll context is kept alive for one minute between page requests; a consumer
            // slower than that can lose the context mid-search.
            final Scroll scroll = new Scroll(TimeValue.timeValueMinutes(1));

            if (requestParameters.getIndex() != null) {
                searchRequest.indices(requestParameters.getIndex());
            }

            if (requestParameters.getType() != null) {
                searchRequest.types(requestParameters.getType());
            }

            searchRequest.scroll(scroll);

            SearchSourceBuilder searchSourceBuilder = new SearchSourceBuilder();
            searchSourceBuilder.query(query);

            if (requestParameters.getRequiredFields() != null) {
                searchSourceBuilder.fetchSource(requestParameters.getRequiredFields(), EXCLUDES);
            }

            // Sorting is always descending on the given field; with no sort field the hits come in
            // the engine's default order.
            if (requestParameters.getSortField() != null) {
                    searchSourceBuilder.sort(requestParameters.getSortField(), SortOrder.DESC);
            }

            // The query size sets the page size of each scroll page, while the total delivered is
            // capped separately by getMaxResultSize in executeRequest.
            searchSourceBuilder.size(requestParameters.getQuerySize());
            searchRequest.source(searchSourceBuilder);

            boolean requestWasSuccessful = executeRequest(responseConsumer, requestParameters, restHighLevelClient, searchRequest, scroll);

            final long queryTime = System.currentTimeMillis() - startTime;
            // Converts to whole seconds by truncation: a query taking 2500 ms gives 2.5f and is
            // logged as 2 seconds.
            final long duration = (long) (queryTime / 1000.0f);

            if (log.isDebugEnabled()) {
                log.debug("Query finished in  " + duration + " seconds."
                        + " Request was successful:" + requestWasSuccessful);
            }
        } catch (Exception e) {
            // Checked before wrapping so a thread interruption is handled by ThreadUtils rather
            // than being reported only as a catalogue error.
            ThreadUtils.checkInterrupted();
            throw new CatalogueException("Please check if you have configured the correct URL in the "
                    + "SystemConfigFiles/Archives.xml and that the catalogue is available!" + e.getMessage(), e);
        }
    }

    /**
     * Makes up to three attempts, retrying only on IOException; other exceptions propagate at
     * once. Once hits have been passed to the consumer, an IOException is rethrown rather than
     * retried, and the last IOException is rethrown when every attempt fails.
     */
    private static boolean executeRequest(Consumer<SearchHit[]> responseConsumer, ElasticRequestParameters requestParameters, RestHighLevelClient restHighLevelClient, SearchRequest searchRequest, Scroll scroll) throws IOException {
        boolean requestWasSuccessful = false;
        int counter = 0;
        IOException lastException = null;
        while (counter < 3 && !requestWasSuccessful) {
            // Reset on each attempt, so it counts only hits handed to the consumer during the
            // current attempt.
            int totalHits = 0;
            try {
                final RequestOptions.Builder options = RequestOptions.DEFAULT.toBuilder();
                // Sets the Host header to the hostname of the first node known to the low-level
                // client; an empty node list makes get(0) throw before any search is sent.
                options.addHeader("Host", restHighLevelClient.getLowLevelClient().getNodes().get(0).getHost().getHostName());

                RequestOptions requestOptions = options.build();
                SearchResponse response = restHighLevelClient.search(searchRequest, requestOptions);
                String scrollId = response.getScrollId();

                SearchHit[] searchHits = response.getHits().getHits();

                // Pages are read until one comes back empty or the cap is reached; a scroll
                // request is still sent after the page that reaches the cap, and the loop ends
                // once the cap is checked.
                while (searchHits != null && searchHits.length > 0 && totalHits < requestParameters.getMaxResultSize()) {
                    if (totalHits + searchHits.length <= requestParameters.getMaxResultSize()) {
                        responseConsumer.accept(searchHits);
                        totalHits += searchHits.length;
                    } else {
                        // Trims the final page to the remaining allowance: with a cap of 250 and
                        // pages of 100, the third page gives 250 - 200 = 50 hits and totalHits
                        // ends at 250.
                        int maxNumberOfRecordsOnLastPage = requestParameters.getMaxResultSize() - totalHits;
                        SearchHit[] subArray = ArrayUtils.subarray(searchHits, 0, maxNumberOfRecordsOnLastPage);

                        totalHits += subArray.length;
                        responseConsumer.accept(subArray);
                    }

                    SearchScrollRequest scrollRequest = new SearchScrollRequest(scrollId);
                    scrollRequest.scroll(scroll);
                    response = restHighLevelClient.scroll(scrollRequest, requestOptions);
                    // The scroll id is refreshed on every page so the clear request below releases
                    // the latest context.
                    scrollId = response.getScrollId();
                    searchHits = response.getHits().getHits();
                }

                ClearScrollRequest clearScrollRequest = new ClearScrollRequest();
                clearScrollRequest.addScrollId(scrollId);
                ClearScrollResponse clearScrollResponse = restHighLevelClient.clearScroll(clearScrollRequest, requestOptions);
                // A false result starts another full attempt only when no hits were passed on.
                requestWasSuccessful = clearScrollResponse.isSucceeded() || totalHits > 0;
            } catch (IOException e) {
                log.error("An error was thrown when quering the catalogue");
                log.error(e);
                // A retry would restart the search and pass the same hits to the consumer again,
                // so once any were delivered the error is rethrown instead.
                if (totalHits > 0) {
                    throw e;
                }
                lastException = e;
            }
            counter++;
        }
        // When clearing the scroll fails on all three attempts without an IOException, false is
        // returned and no exception is thrown.
        if (!requestWasSuccessful && lastException != null) {
            throw lastException;
        }
        return requestWasSuccessful;
    }


}
