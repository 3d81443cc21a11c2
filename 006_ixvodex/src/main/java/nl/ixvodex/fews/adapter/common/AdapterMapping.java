package nl.ixvodex.fews.adapter.common;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;

import nl.ixvodex.fews.castor.CommonAdapterMappingComplexType;
import nl.ixvodex.fews.castor.CommonAdapterPointMappingComplexType;
import nl.ixvodex.util.IntMap;
import nl.ixvodex.util.timeseries.TimeSeriesHeader;

/**
 * Class provides mapping functionality between timeseries meta data and number columns in timeseries data files
 */
public class AdapterMapping {
    private HashMap idMap = new LinkedHashMap();
    private IntMap columnMap = new IntMap();

    /**
     * Constructs the class with existing mapping information
     * @param idMap     file column mappings for every combination of parameterId and locationId
     * @param columnMap file column mapping for every column in the file
     */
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

    /**
     * @param commonAdapterMappingComplexType
     *          Castor classes with mapping information
     * @return Object of class AdapterMapping
     */
    public static AdapterMapping createFromCastor(CommonAdapterMappingComplexType[] commonAdapterMappingComplexType) {
        if (commonAdapterMappingComplexType == null) {
            throw new NullPointerException("Argument mappingComplexTypes missing");
        }
        HashMap idMap = new LinkedHashMap();
        IntMap columnMap = new IntMap();
        int i = 0;
        while (i < commonAdapterMappingComplexType.length) {
            CommonAdapterMappingComplexType typei = commonAdapterMappingComplexType[i];
            if (columnMap.get(typei.getColumn()) == null) {
                columnMap.put(typei.getColumn(), typei);
            }
            String id = typei.getParameterId();
            HashMap locationIdMap = (HashMap) idMap.get(id);
            if (locationIdMap == null) {
                locationIdMap = new LinkedHashMap();
                idMap.put(id, locationIdMap);
            }
            String locationId = typei.getLocationId();
            if (locationIdMap.get(locationId) == null) {
                locationIdMap.put(locationId, typei);
            }
            i++;
        }

        return new AdapterMapping(idMap, columnMap);
    }

    /**
     * Creates a mapping where all points share a single parameter.
     * @param parameterId Parameter Identifier
     * @param points      Castor classes with point mapping information
     * @return Object of class AdapterMapping
     */
    public static AdapterMapping createFromCastor(String parameterId,
                                                  CommonAdapterPointMappingComplexType[] points) {
        if (points == null) {
            throw new NullPointerException("Argument points missing");
        }
        HashMap idMap = new HashMap();
        IntMap columnMap = new IntMap();
        int i = 0;
        while (i < points.length) {
            CommonAdapterPointMappingComplexType typei = points[i];
            if (columnMap.get(typei.getColumn()) == null) {
                columnMap.put(typei.getColumn(), typei);
            }

            HashMap locationIdMap = (HashMap) idMap.get(parameterId);
            if (locationIdMap == null) {
                locationIdMap = new LinkedHashMap();
                idMap.put(parameterId, locationIdMap);
            }
            String locationId = typei.getId();
            if (locationIdMap.get(locationId) == null) {
                locationIdMap.put(locationId, typei);
            }
            i++;
        }

        return new AdapterMapping(idMap, columnMap);
    }

    /**
     * @param header Time Series Header
     * @return Column Index number, -1 when not mapped
     * @throws AdapterException declared for callers
     */
    public int getColumnIndex(TimeSeriesHeader header) throws AdapterException {
        return getColumnIndex(header.getParameterId(), header.getLocationId());
    }

    /**
     * @param parameterId Parameter identifier
     * @param locationId  Location Identifier
     * @return Column Index number
     */
    public int getColumnIndex(String parameterId, String locationId) {
        HashMap locationIdMap = (HashMap) idMap.get(parameterId);
        if (locationIdMap == null) {
            return -1;
        }

        Object mapping = locationIdMap.get(locationId);
        int columnIndex = -1;
        if (mapping instanceof CommonAdapterMappingComplexType) {
            columnIndex = ((CommonAdapterMappingComplexType) mapping).getColumn();
        } else if (mapping instanceof CommonAdapterPointMappingComplexType) {
            columnIndex = ((CommonAdapterPointMappingComplexType) mapping).getColumn();
        }
        return columnIndex;
    }

    /**
     * @param column Column in the input file
     * @return Parameter identifier
     */
    public String getParameterId(int column) {
        Object mapping = columnMap.get(column);
        String parameterId = null;
        if (mapping instanceof CommonAdapterMappingComplexType) {
            parameterId = ((CommonAdapterMappingComplexType) mapping).getParameterId();
        }
        // Points share the single parameter of the mapping
        else if (mapping instanceof CommonAdapterPointMappingComplexType) {
            String[] parameterIdArray = new String[idMap.size()];
            idMap.keySet().toArray(parameterIdArray);
            if (parameterIdArray[0] == null) {
                return null;
            }
            parameterId = parameterIdArray[0];
        }
        return parameterId;
    }

    /**
     * @param column Column Number
     * @return Location ID
     */
    public String getLocationId(int column) {
        Object mapping = columnMap.get(column);
        String locationId = null;
        if (mapping instanceof CommonAdapterMappingComplexType) {
            locationId = ((CommonAdapterMappingComplexType) mapping).getLocationId();
        } else if (mapping instanceof CommonAdapterPointMappingComplexType) {
            locationId = ((CommonAdapterPointMappingComplexType) mapping).getId();
        }
        return locationId;
    }

    /**
     * @return Number of columns
     */
    public int getColumnCount() {
        return columnMap.size();
    }

    /**
     * @return Sorted array of column indices
     */
    public int[] getSortedColumnIndices() {
        int[] columnIndices = columnMap.keySet().toArray();
        Arrays.sort(columnIndices);
        return columnIndices;
    }

    /**
     * @return All column indices for all parameterId/locationId combinations
     */
    public int[] getColumnIndices() {
        return columnMap.keySet().toArray();
    }

    /**
     * @return All locations of the first parameter
     */
    public String[] getLocationIds() {
        String parameterId;
        for (Iterator iterator = idMap.keySet().iterator();
             iterator.hasNext();
             ) {
            parameterId = (String) iterator.next();
            HashMap locationIdMap = (HashMap) idMap.get(parameterId);
            String[] locationIdArray = new String[locationIdMap.size()];
            return (String[]) locationIdMap.keySet().toArray(locationIdArray);
        }

        return null;
    }
}
