/*
 * Holds a two-way, one-to-one mapping between the string ids and integer keys of one database
 * table, with -1 meaning no key, so -1 itself can't be stored. Every public method locks the
 * instance, so each call is atomic but a sequence of calls is not. put drops every pair that would
 * break the one-to-one rule and reports the clash as a schema error.
 */
package nl.ixvodex.fews.system.data.tables.external;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import javax.annotation.Nullable;

import nl.ixvodex.util.Arguments;
import nl.ixvodex.util.IntMap;
import nl.ixvodex.util.IntSet;
import nl.ixvodex.util.IntValueMap;
import nl.ixvodex.util.TextUtils;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public final class IdKeyMap {
    private static final Logger log = LogManager.getLogger();
    private final String table;
    private final IntValueMap<String> idToKeyMap = new IntValueMap<>();
    private final IntMap<String> keyToIdMap = new IntMap<>();
    /**
     * Set on the first clash; after that, further clashes are logged at debug level only. It is
     * never reset.
     */
    private boolean errorLogged = false;

    public IdKeyMap(String table) {
        this.table = table;
    }

    @Nullable
    public synchronized String getId(int key) {
        return keyToIdMap.get(key);
    }

    public synchronized int getKey(String id) {
        return idToKeyMap.get(id, -1);
    }

    public synchronized int size() {
        assert idToKeyMap.size() == keyToIdMap.size();
        return idToKeyMap.size();
    }

    /**
     * Keeps only the entries whose key is in keys, so rows that are gone from the table drop out
     * after a refresh.
     */
    public synchronized void remain(IntSet keys) {
        for (Iterator<IntValueMap.Entry<String>> i = idToKeyMap.entrySet().iterator(); i.hasNext(); )
            if (!keys.contains(i.next().getValue())) i.remove();
        for (Iterator<IntMap.Entry<String>> i = keyToIdMap.entrySet().iterator(); i.hasNext(); )
            if (!keys.contains(i.next().getKey())) i.remove();
    }

    public synchronized void put(String id, int key) {
        Arguments.require.notNull(id).notEquals(-1, key);
        assert idToKeyMap.size() == keyToIdMap.size();

        id = TextUtils.intern(id);
        int idKey = idToKeyMap.putIfAbsent(id, key, -1);
        // The result of putIfAbsent is read as the key already stored for the id, or -1 if there
        // was none; a result equal to key means the pair is already present.
        if (idKey == key) return; // already exists
        String keyId = keyToIdMap.putIfAbsent(key, id);
        if (idKey == -1 && keyId == null) return;

        if (idKey != -1)
            logError(String.format("Invalid database schema. Primary key violation. Non unique key %d found in table %s", key, table));
        if (keyId != null)
            logError(String.format("Invalid database schema. Unique constraint violation. Non unique id %s found in table %s", id, table));
        // On a clash every entry involved is removed. With a→1 stored, put("b",1) inserts b→1,
        // finds key 1 taken by a, and ends with a, b and key 1 all gone; put("a",2) likewise
        // removes a, key 1 and key 2.
        idToKeyMap.remove(id, -1);
        keyToIdMap.remove(key);
        if (idKey != -1) keyToIdMap.remove(idKey);
        if (keyId != null) idToKeyMap.remove(keyId, -1);
        assert idToKeyMap.size() == keyToIdMap.size();
    }

    private void logError(String message) {
        if (errorLogged) log.debug(message);
        else {
            log.error(message);
            errorLogged = true;
        }
    }

    /**
     * Get all ids. This creates a defensive copy.
     *
     * @return all ids
     */
    public synchronized Set<String> getIds() {
        // getDeletedKeys removes entries from the returned set, and the copy keeps this map
        // intact.
        return new HashSet<>(idToKeyMap.keySet());
    }



}
