/*
 * Keeps a running total of search time per index name and logs one info line per index; dispose
 * empties the totals.
 */
package nl.ixvodex.archive.client;

import java.util.HashMap;
import java.util.Map;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class RunTimeStatistics
{
    private final static Logger log = LogManager.getLogger();
    private Map<String, Long> searchTimes = new HashMap<>();

    /**
     * A new index starts from 0, so add("x", 5) then add("x", 7) leaves 12.
     */
    public void add(String index, long time)
    {
        searchTimes.putIfAbsent(index, 0L);
        long value = searchTimes.get(index);
        searchTimes.put(index, value + time);
    }

    public void logStatistics()
    {
        for (Map.Entry<String, Long> entry : searchTimes.entrySet())
        {
            long value = entry.getValue();
            log.info("Total search time for index: " + entry.getKey() + " was " + value + " milliseconds");
        }
    }

    public void dispose()
    {
        searchTimes.clear();
    }
}
