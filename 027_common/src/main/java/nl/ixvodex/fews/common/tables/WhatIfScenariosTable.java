/*
 * Looks up what-if scenario names by id from the WhatIfScenarios table. One id-to-name map per
 * data source is kept in a static cache shared by all instances. Each lookup reads the table's
 * modification time and rebuilds the whole map when that time differs from the cached one.
 */
package nl.ixvodex.fews.common.tables;

import java.util.HashMap;
import java.util.Map;

import nl.ixvodex.sql.ExtendedDataSource;
import nl.ixvodex.util.Box;
import nl.ixvodex.util.Cache;
import nl.ixvodex.util.IdentityKey;
import nl.ixvodex.util.MemorySizeUtils;

public final class WhatIfScenariosTable {
    /**
     * Each value pairs the table modification time seen at load with the map built then.
     */
    private static final Cache<IdentityKey, Box<Long, Map<String, String>>> CACHE = new Cache<>();
    private final ExtendedDataSource dataSource;

    public WhatIfScenariosTable(ExtendedDataSource dataSource) {
        this.dataSource = dataSource;
    }

    public String getName(String id) throws Exception {
        // An unknown id yields null, as HashMap.get does for absent keys.
        return getDecoratedIdToNameMap().get(id);
    }

    private Map<String, String> getDecoratedIdToNameMap() throws Exception {
        final IdentityKey key = new IdentityKey(dataSource.getIdentityKey());
        final Box<Long, Map<String, String>> idToNameMap = CACHE.get(key);
        final long tableModificationTime = dataSource.getLocal().getTableModificationTime("WhatIfScenarios");
        // The cached map is reused only when both times are exactly equal. Any change triggers a
        // full reload.
        if (idToNameMap != null && idToNameMap.getObject0() == tableModificationTime) return idToNameMap.getObject1();

        final Map<String, String> map = new HashMap<String, String>();
        dataSource.getLocal().executeQuery("SELECT whatIfId, name FROM WhatIfScenarios", resultSet ->
            resultSet.forEach(() -> map.put(resultSet.getString("whatIfId"), resultSet.getString("name")))
        );
        // The size estimate counts the map, the box object and its boxed long timestamp.
        CACHE.cache(key, new Box<Long, Map<String, String>>(tableModificationTime, map), MemorySizeUtils.sizeOf(map) + Box.clasz.getShallowMemorySize() + MemorySizeUtils.BOXED_LONG_SIZE);
        return map;
    }
}
