package nl.ixvodex.fews.adapter.synhp;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;

import nl.ixvodex.fews.castor.CommonAdapterMappingComplexType;
import nl.ixvodex.fews.castor.CommonAdapterPointMappingComplexType;
import nl.ixvodex.util.IntMap;
import nl.ixvodex.util.timeseries.TimeSeriesHeader;

/**
 * Class for mapping information and functionality.
 */
class AdapterMapping {

    /** Mapping information by id. */
    private HashMap idMap;
    /** Mapping information by column index. */
    private IntMap columnMap;

    /**
     * Constructor.
     * <p/>
     *
     * @param idMap     mapping information by id
     * @param columnMap mapping information by column index
     */
    public AdapterMapping(HashMap idMap, IntMap columnMap) {
        this.idMap = new LinkedHashMap();
        this.columnMap = new IntMap();

        if (idMap == null)
            throw new NullPointerException("Argument idMap missing");
        if (columnMap == null)
            throw new NullPointerException("Argument columnMap missing");
        // Both maps are kept by reference, so later changes by the caller show through. idMap maps
        // parameter id to a map of location id to mapping object. columnMap maps column index to
        // those same mapping objects.
        this.idMap = idMap;
        this.columnMap = columnMap;
    }

    /**
     * Get the column index for the specified TimeSeriesHeader.
     *
     * @param header TimeSeriesHeader for which to get column index
     * @return column index for the specified TimeSeriesHeader.
     * @throws AdapterException if header does not have a matching column.
     **/
    public int getColumnIndex(TimeSeriesHeader header) throws AdapterException {
        // header must not be null. A header whose parameter or location is not mapped gives -1.
        return getColumnIndex(header.getParameterId(), header.getLocationId());
    }

    /**
     * Get the column index for the specified parameter and location id.
     *
     * @param parameterId parameter id for which to get column index
     * @param locationId  location id for which to get column index
     * @return column index for the specified parameter and location id
     */
    public int getColumnIndex(String parameterId, String locationId) {

        // This is a two-level lookup: parameter id first, then location id. If either level is
        // missing the result is -1. For point mappings the location key is the point id.
        HashMap locIdMap = (HashMap) idMap.get(parameterId);
        if (locIdMap == null)
            return -1;
        Object columnComplex = locIdMap.get(locationId);
        int index = -1;
        // Both mapping types carry a column. Anything else, including an unmapped location, leaves
        // -1.
        if (columnComplex instanceof CommonAdapterMappingComplexType)
            index = ((CommonAdapterMappingComplexType) columnComplex).getColumn();
        else if (columnComplex instanceof CommonAdapterPointMappingComplexType)
            index = ((CommonAdapterPointMappingComplexType) columnComplex).getColumn();
        return index;
    }

    /**
     * Returns the parameter id for the [timeSeries] column index.
     * <p/>
     *
     * @param column column index for which to get parameter id
     * @return parameter id for the [timeSeries] column index or {@code null}.
     */
    public String getParameterId(int column) {

        Object columnComplex = columnMap.get(column);
        String id = null;
        if (columnComplex instanceof CommonAdapterMappingComplexType) {
            id = ((CommonAdapterMappingComplexType) columnComplex).getParameterId();
        } else if (columnComplex instanceof CommonAdapterPointMappingComplexType) {
            // All point mappings are filed under the single parameter passed to createFromCastor,
            // so the first key of idMap is that parameter. A point entry in columnMap implies that
            // parameter was added too, so the map is not empty here.
            String[] paramIdsArray = new String[idMap.size()];
            idMap.keySet().toArray(paramIdsArray);
            if (paramIdsArray[0] == null) {
                return null;
            }
            id = paramIdsArray[0];
        }
        return id;
    }

    /**
     * Returns the location id for the [timeSeries] column index.
     * <p/>
     *
     * @param column column index for which to get location id
     * @return locationId id for the [timeSeries] column index or {@code null}.
     */
    public String getLocationId(int column) {

        Object columnComplex = columnMap.get(column);
        String id = null;
        if (columnComplex instanceof CommonAdapterMappingComplexType) {
            id = ((CommonAdapterMappingComplexType) columnComplex).getLocationId();
        } else if (columnComplex instanceof CommonAdapterPointMappingComplexType) {
            // For point mappings the point id plays the role of the location id.
            id = ((CommonAdapterPointMappingComplexType) columnComplex).getId();
        }
        return id;
    }

    /**
     * Get the number of mapped columns.
     *
     * @return number of mapped columns
     */
    public int getColumnCount() {
        return columnMap.size();
    }

    /**
     * Get the sorted column indices.
     */
    public int[] getSortedColumnIndices() {
        // Callers needing ascending columns must not rely on IntMap key order, so the keys are
        // sorted here. Example: keys {5, 2, 9} become [2, 5, 9].
        int[] colInx = columnMap.keySet().toArray();
        Arrays.sort(colInx);
        return colInx;
    }

    /**
     * Get the column indices (not sorted).
     */
    public int[] getColumnIndices() {
        // The order follows IntMap's key set and must not be relied upon.
        return columnMap.keySet().toArray();
    }

    /**
     * Get the array of location ids for the first parameter id.
     *
     * @return array of location ids for the first parameter id, or {@code null} if there is none
     */
    public String[] getLocationIds() {

        String parameterId;

        // This returns on the first iteration, so only the first parameter's locations are
        // returned. The first factory uses a LinkedHashMap, so that is the first parameter read.
        // The point factory's map only ever holds one key.
        Iterator it = idMap.keySet().iterator();
        while (it.hasNext()) {
            parameterId = (String) it.next();
            HashMap locIdMap = (HashMap) idMap.get(parameterId);
            String[] locIdsArray = new String[locIdMap.size()];
            return (String[]) locIdMap.keySet().toArray(locIdsArray);
        }
        // Reached only when no parameter is mapped, for example after an empty input array.
        return null;
    }

    /**
     * Create an AdapterMapping object from the specified Castor array of
     * {@link CommonAdapterMappingComplexType}s.
     * <p/>
     *
     * @param mappingComplexTypes the Castor array of
     *                            {@link CommonAdapterMappingComplexType}s to be used for creating
     *                            an AdapterMapping object
     * @return the AdapterMapping object created from the specified array of Castor
     *         parameters
     */
    public static AdapterMapping createFromCastor(
            CommonAdapterMappingComplexType[] mappingComplexTypes) {

        HashMap idMap;
        IntMap columnMap;
        int column;
        String id;
        HashMap locIdMap;
        CommonAdapterMappingComplexType mComplexType;

        // An empty array is allowed and yields a mapping with no columns.
        if (mappingComplexTypes == null)
            throw new NullPointerException(
                    "Argument mappingComplexTypes missing");
        // LinkedHashMap keeps parameters in input order, so getLocationIds sees the first one
        // read.
        idMap = new LinkedHashMap();
        columnMap = new IntMap();
        for (int i = 0; i < mappingComplexTypes.length; i++) {
            mComplexType = mappingComplexTypes[i];
            // map column index with parameter id
            column = mComplexType.getColumn();
            // The first entry wins. A later mapping for a column already in use is ignored for
            // column lookups, though it stays reachable by parameter and location.
            if (columnMap.get(column) == null) {
                columnMap.put(column, mComplexType);
            }
            // map parameter id with location id and column index
            id = mComplexType.getParameterId();
            locIdMap = (HashMap) idMap.get(id);
            if (locIdMap == null) {
                locIdMap = new LinkedHashMap();
                idMap.put(id, locIdMap);
            }
            id = mComplexType.getLocationId();
            // Likewise, the first mapping for a parameter/location pair is kept and later
            // duplicates are dropped.
            if (locIdMap.get(id) == null) {
                locIdMap.put(id, mComplexType);
            }
        }
        return new AdapterMapping(idMap, columnMap);
    }

    /**
     * Create an AdapterMapping object from the specified Castor array of
     * {@link CommonAdapterPointMappingComplexType}s.
     * <p/>
     *
     * @param param   parameter id
     * @param points  the Castor array of
     *                {@link CommonAdapterPointMappingComplexType}s to be used for creating
     *                an AdapterMapping object
     * @return the AdapterMapping object created from the specified array of Castor
     *         parameters
     */
    public static AdapterMapping createFromCastor(String param,
                                                  CommonAdapterPointMappingComplexType[] points) {

        HashMap idMap;
        IntMap columnMap;
        int column;
        String id;
        HashMap locIdMap;
        CommonAdapterPointMappingComplexType mComplexType;

        if (points == null)
            throw new NullPointerException("Argument points missing");
        // A plain HashMap is enough here because only one key, param, is ever put.
        idMap = new HashMap();
        columnMap = new IntMap();
        for (int i = 0; i < points.length; i++) {
            mComplexType = points[i];
            // map column index with parameter id
            column = mComplexType.getColumn();
            if (columnMap.get(column) == null) {
                columnMap.put(column, mComplexType);
            }
            // map parameter id with location id and column index
            locIdMap = (HashMap) idMap.get(param);
            if (locIdMap == null) {
                locIdMap = new LinkedHashMap();
                idMap.put(param, locIdMap);
            }
            id = mComplexType.getId();
            // The first point with a given id is kept. A later point with the same id is reachable
            // only through its column.
            if (locIdMap.get(id) == null) {
                locIdMap.put(id, mComplexType);
            }
        }
        return new AdapterMapping(idMap, columnMap);
    }

}
