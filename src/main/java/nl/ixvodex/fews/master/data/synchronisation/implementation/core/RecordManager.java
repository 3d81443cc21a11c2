/*
 * Keeps a map from record primary key to last-modification time, filled from SynchData lists, and
 * compares two such maps to find records that are new or changed. getNewerCollection walks one
 * manager's entries and asks the reference manager's isNewOrNewer about each one.
 */
package nl.ixvodex.fews.master.data.synchronisation.implementation.core;

import java.util.Collection;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import nl.ixvodex.fews.master.common.root.MCException;
import nl.ixvodex.fews.master.data.synchdata.SynchData;

final class RecordManager
{
    /**
     * A TreeMap orders and matches keys through RecordPrimaryKey.compareTo, not through equals or
     * hashCode.
     */
    private final TreeMap<RecordPrimaryKey, Date> recordExpiryMap;

    RecordManager(final List<SynchData> synchDataList) throws MCException
    {
        recordExpiryMap = new TreeMap<RecordPrimaryKey, Date>();
        add(synchDataList);
    }

    RecordManager()
    {
        recordExpiryMap = new TreeMap<RecordPrimaryKey, Date>();
    }

    static void getNewerCollection(final Collection<RecordPrimaryKey> recordPrimaryKeySet,
                                   final RecordManager theReference, final RecordManager theNewer) throws MCException
    {
        Map<RecordPrimaryKey, Date> theNewerRecords = theNewer.getRecords();
        Iterator<Map.Entry<RecordPrimaryKey, Date>> iter = theNewerRecords.entrySet().iterator();

        while (iter.hasNext())
        {
            Map.Entry<RecordPrimaryKey, Date> entry = iter.next();
            RecordPrimaryKey primaryKey = entry.getKey();
            Date modTime = entry.getValue();
            if (theReference.isNewOrNewer(primaryKey, modTime)) recordPrimaryKeySet.add(primaryKey);
        }
    }

    int size()
    {
        return recordExpiryMap.size();
    }

    Map<RecordPrimaryKey, Date> getRecords()
    {
        // Returns the live map, so changes made through it affect this manager.
        return recordExpiryMap;
    }

    void add(final List<SynchData> records) throws MCException
    {
        Iterator<SynchData> it = records.iterator();
        while (it.hasNext())
        {
            SynchData aRecord = it.next();
            // When a key appears twice, the time of the later entry in the list is kept.
            recordExpiryMap.put(new RecordPrimaryKey(aRecord.getPrimaryKey()), aRecord.getLastModification());
        }
    }

    boolean isNewOrNewer(final RecordPrimaryKey primaryKey, final Date modTime)
    {
        Date localModTime = recordExpiryMap.get(primaryKey);
        // For example, a missing local entry gives true. A local 10:00 against an incoming 10:05
        // gives true, an incoming 10:00 gives false because after is strict, and a null incoming
        // time gives false.
        if (localModTime == null) return true;
        else if (modTime == null) return false;
        else return modTime.after(localModTime);
    }
}
