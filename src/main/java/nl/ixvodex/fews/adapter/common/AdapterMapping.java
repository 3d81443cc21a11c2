/*
 * Maps adapter file columns to parameter and location ids in both directions, built from Castor
 * mapping objects. Each factory fills two structures together. columnMap is keyed by column index,
 * and idMap is keyed by parameter id and then by location or point id; both hold the same mapping
 * objects. The lookup methods read from whichever side they need and branch on whether a stored
 * object is a full mapping or a point mapping. When the input repeats a column or a
 * parameter/location pair, the earlier entry in the array wins.
 */
package nl.ixvodex.fews.adapter.common;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Set;

import nl.ixvodex.fews.adapter.AdapterException;
import nl.ixvodex.fews.castor.CommonAdapterMappingComplexType;
import nl.ixvodex.fews.castor.CommonAdapterPointMappingComplexType;
import nl.ixvodex.util.IntMap;
import nl.ixvodex.util.timeseries.TimeSeriesHeader;

public class AdapterMapping {
    /**
     * The factories fill this as parameter id to an inner LinkedHashMap of location id (or point
     * id) to mapping object.
     */
    private HashMap idMap = new LinkedHashMap();
    /**
     * Column index to the mapping object that first claimed that column.
     */
    private IntMap columnMap = new IntMap();

    public AdapterMapping(HashMap idMap, IntMap columnMap) {
        if (idMap == null) {
            throw new NullPointerException("Argument idMap missing");
        }
        if (columnMap == null) {
            throw new NullPointerException("Argument columnMap missing");
        }
        this.idMap = idMap;
        this.columnMap = columnMap;
    }

    public static AdapterMapping createFromCastor(CommonAdapterMappingComplexType[] mappingComplexTypes) {
        if (mappingComplexTypes == null) {
            throw new NullPointerException("Argument mappingComplexTypes missing");
        }
        HashMap idMap = new LinkedHashMap();
        IntMap intMap = new IntMap();
        for (int i = 0; i < mappingComplexTypes.length; i++) {
            CommonAdapterMappingComplexType mappingComplexType = mappingComplexTypes[i];
            // A column already taken keeps its first mapping, but the later entry is still added
            // to idMap below. For example, entries (column 3, P1, L1) then (column 3, P2, L2) give
            // getParameterId(3) = P1, while getColumnIndex(P2, L2) still returns 3.
            Object existing = intMap.get(mappingComplexType.getColumn());
            if (existing == null)
                intMap.put(mappingComplexType.getColumn(), mappingComplexType);
            String parameterId = mappingComplexType.getParameterId();
            // Creates the inner map on first sight of a parameter id, so each parameter collects
            // all its locations in input order.
            HashMap subMap = (HashMap) idMap.get(parameterId);
            if (subMap == null) {
                subMap = new LinkedHashMap();
                idMap.put(parameterId, subMap);
            }
            String locationId = mappingComplexType.getLocationId();
            Object existingMapping = subMap.get(locationId);
            if (existingMapping == null) {
                subMap.put(locationId, mappingComplexType);
            }
        }
        return new AdapterMapping(idMap, intMap);
    }

    /**
     * Every point is stored under the one given parameterId and keyed by its point id, so idMap
     * ends up with at most one key.
     */
    public static AdapterMapping createFromCastor(String parameterId, CommonAdapterPointMappingComplexType[] pointMappingComplexTypes) {
        if (pointMappingComplexTypes == null) {
            throw new NullPointerException("Argument points missing");
        }

        HashMap idMap = new HashMap();
        IntMap intMap = new IntMap();

        for (int i = 0; i < pointMappingComplexTypes.length; i++) {
            CommonAdapterPointMappingComplexType pointMappingComplexType = pointMappingComplexTypes[i];
            Object existing = intMap.get(pointMappingComplexType.getColumn());

            if (existing == null)
                intMap.put(pointMappingComplexType.getColumn(), pointMappingComplexType);

            HashMap subMap = (HashMap) idMap.get(parameterId);
            if (subMap == null) {
                subMap = new LinkedHashMap();
                idMap.put(parameterId, subMap);
            }
            String id = pointMappingComplexType.getId();
            Object existingMapping = subMap.get(id);
            if (existingMapping == null) {
                subMap.put(id, pointMappingComplexType);
            }
        }
        return new AdapterMapping(idMap, intMap);
    }

    public int getColumnIndex(TimeSeriesHeader header) throws AdapterException {
        return getColumnIndex(header.getParameterId(), header.getLocationId());
    }

    /**
     * Returns -1 when the parameter id or the location id is not mapped, or when the stored object
     * is neither mapping type.
     */
    public int getColumnIndex(String parameterId, String locationId) {
            HashMap subMap = (HashMap) idMap.get(parameterId);
			if (subMap == null) return -1;
                    Object mapping = subMap.get(locationId);
                    int columnIndex = -1;
                    if (mapping instanceof CommonAdapterMappingComplexType) {
                        CommonAdapterMappingComplexType castorMapping = (CommonAdapterMappingComplexType) mapping;
                        columnIndex = castorMapping.getColumn();
                    } else if (mapping instanceof CommonAdapterPointMappingComplexType) {
                        CommonAdapterPointMappingComplexType castorMapping = (CommonAdapterPointMappingComplexType) mapping;
                        columnIndex = castorMapping.getColumn();
                    }
                    return columnIndex;
    }

    public String getParameterId(int columnIndex) {
        Object mapping = columnMap.get(columnIndex);
        String parameterId = null;
        if (mapping instanceof CommonAdapterMappingComplexType) {
            CommonAdapterMappingComplexType map = (CommonAdapterMappingComplexType) mapping;
            parameterId = map.getParameterId();
        } else if (mapping instanceof CommonAdapterPointMappingComplexType) {
            // point mappings share a single parameter id, the first key of idMap
			String[] keys = new String[idMap.size()];
            idMap.keySet().toArray(keys);
            if (keys[0]==null) return null;
            parameterId = keys[0];
        }
        return parameterId;
    }

    public String getLocationId(int columnIndex) {
        Object mapping = columnMap.get(columnIndex);
        String locationId = null;
        if (mapping instanceof CommonAdapterMappingComplexType) {
            CommonAdapterMappingComplexType map = (CommonAdapterMappingComplexType) mapping;
            locationId = map.getLocationId();
        } else if (mapping instanceof CommonAdapterPointMappingComplexType) {
            CommonAdapterPointMappingComplexType map = (CommonAdapterPointMappingComplexType) mapping;
            // For point mappings the point id stands in as the location id, matching how the point
            // factory keyed idMap.
            locationId = map.getId();
        }
        return locationId;
    }

    /**
     * Counts distinct columns only, so a column listed twice in the input counts once.
     */
    public int getColumnCount() {
        return columnMap.size();
    }

    /**
     * Sorts the keys ascending; getColumnIndices returns them in whatever order IntMap's key set
     * gives.
     */
    public int[] getSortedColumnIndices() {
        int[] ints = columnMap.keySet().toArray();
        Arrays.sort(ints);
        return ints;
    }

    public int[] getColumnIndices() {
        return columnMap.keySet().toArray();
    }

    /**
     * Returns only the location ids under the first parameter key, because the loop returns on its
     * first pass, and null when idMap is empty. With the factories' inner LinkedHashMaps, the ids
     * come in insertion order.
     */
    public String[] getLocationIds() {
        Set keys = idMap.keySet();
        for (Iterator iterator = keys.iterator(); iterator.hasNext();) {
            String id = (String)iterator.next();
            HashMap subMap = (HashMap)idMap.get(id);
		    String[] ids = new String[subMap.size()];
            ids = (String[])subMap.keySet().toArray(ids);
            return ids;
        }
        return null;
    }
}
