/*
 * Adds up run times per index name and logs each total, labelled in milliseconds; dispose forgets
 * all totals.
 */
package nl.ixvodex.archive.client;

import java.util.HashMap;
import java.util.Map;

import org.apache.log4j.Logger;

public class RunTimeStatistics {
    private static final Logger log = Logger.getLogger(RunTimeStatistics.class);
    private Map<String, Long> searchTimes;

    public RunTimeStatistics() {
        this.searchTimes = new HashMap<>();
    }

    public void add(String index, long runTime) {
        // Seeding a zero means the following get never unboxes null; for example, add("x", 5) then
        // add("x", 7) leaves x at 12.
        this.searchTimes.putIfAbsent(index, 0L);
        long currentSearchTime = this.searchTimes.get(index);
        this.searchTimes.put(index, currentSearchTime + runTime);
    }

    public void logStatistics() {
        for (Map.Entry<String, Long> entry : searchTimes.entrySet()) {
            long time = entry.getValue();
            log.info("Total search time for index: "+entry.getKey()+" was "+time+" milliseconds");
        }
    }

    public void dispose() {
        this.searchTimes.clear();
    }
}
