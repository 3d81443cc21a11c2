package nl.ixvodex.fews.adapter.sacramento;

import java.util.HashMap;

import nl.ixvodex.fews.castor.AdapterMappingComplexType;
import nl.ixvodex.util.IntMap;
import nl.ixvodex.util.timeseries.TimeSeriesHeader;

/** 
 * Provides mapping between parameter id/location id combination and column.
 */
public class AdapterMapping
{
	/**
	 * Nested maps: parameterId to a map of locationId to the mapping.
	 */
	private HashMap idMap = new HashMap();			// parameterId,locationId -> AdapterMappingComplexType
	private IntMap columnMap = new IntMap();		// Map: Column -> AdapterMappingComplexType

	/**
	 * Constructs a new mapping object from the given id mapping and column mapping.
	 * 
	 * @param idMap Mapping from parameter and location id to mapping complex type. Is not allowed to be null
	 * @param columnMap Map from column to mapping complex type. Is not allowed to be null.
	 */
	public AdapterMapping(HashMap idMap, IntMap columnMap)
	{
		// Fails fast, so the lookups never have to handle a missing map.
		if(idMap == null) throw new NullPointerException("Argument idMap missing");
		if(columnMap == null) throw new NullPointerException("Argument columnMap missing");
		this.idMap = idMap;
		this.columnMap = columnMap;
	}
	/**
	 * Constructs a new mapping from the given Castor mapping objects.
	 * 
	 * @param mappingComplexTypes Castor map objects. Is not allowed to be null.
	 * @return New Adapter mapping object
	 */
	public static AdapterMapping createFromCastor(final AdapterMappingComplexType[] mappingComplexTypes)
	{
		if(mappingComplexTypes == null) throw new NullPointerException("Argument mappingComplexTypes missing");
		HashMap idMap = new HashMap();
		IntMap columnMap = new IntMap();
		for(int i=0; i<mappingComplexTypes.length; i++)
		{
			final AdapterMappingComplexType mapping = mappingComplexTypes[i];
			
			// Column map
			if(columnMap.get(mapping.getColumn()) == null)
			{
				columnMap.put(mapping.getColumn(), mapping);
			}
			
			// Id map
			final String parameterId = mapping.getParameterId();
			HashMap locationMap = (HashMap) idMap.get(parameterId);
			if(locationMap == null)
			{
				locationMap = new HashMap();
				idMap.put(parameterId, locationMap);
			}
			
			final String locationId = mapping.getLocationId();
			// For a repeated parameter and location pair the first mapping wins, so a later entry
			// with another column is never returned.
			if(locationMap.get(locationId) == null)
			{
				locationMap.put(locationId, mapping);
			}			
		}		

		return new AdapterMapping(idMap, columnMap);
	}
	
	/**
	 * Get the column index for the given header. It's more convenient to use this method then getColumnIndex(String, String).
	 * 
	 * @param header TimeSeriesHeader object containing the parameter id and location id.
	 * @return The column index, or -1 if no column is mapped.
	 * @throws AdapterException
	 */
	public int getColumnIndex(final TimeSeriesHeader header) throws AdapterException
	{
		// The header must not be null.
		return getColumnIndex(header.getParameterId(), header.getLocationId());
	}
	/**
	 * Get the column index for the given parameter id and location id.
	 * 
	 * @param parameterId Parameter id
	 * @param locationId Location id
	 * @return The column index, or -1 if no column is mapped.
	 */
	public int getColumnIndex(final String parameterId, final String locationId)
	{
		// An unknown parameter or location gives -1 rather than an exception.
		HashMap locationMap = (HashMap) idMap.get(parameterId);
		if(locationMap == null) return -1;
		AdapterMappingComplexType mapping = (AdapterMappingComplexType) locationMap.get(locationId);
		if(mapping == null) return -1;
		return mapping.getColumn();
	}
	/**
	 * Get the parameter id for the given column index.
	 * 
	 * @param columnIndex Column index
	 * @return Parameter id or null if column index is invalid
	 */
	public String getParameterId(final int columnIndex)
	{
		final AdapterMappingComplexType mapping = (AdapterMappingComplexType) columnMap.get(columnIndex);
		if(mapping == null) return null;
		return mapping.getParameterId();
	}
	/**
	 * Get the location id for the given column index.
	 * 
	 * @param columnIndex Column index
	 * @return Location id or null if column index is invalid
	 */
	public String getLocationId(final int columnIndex)
	{
		final AdapterMappingComplexType mapping = (AdapterMappingComplexType) columnMap.get(columnIndex);
		if(mapping == null) return null;
		return mapping.getLocationId();
	}
	/**
	 * Get the total column count.
	 * 
	 * @return Number of columns
	 */
	public int getColumnCount()
	{
		// Counts distinct columns, which can be fewer than the mapping entries when columns
		// repeat.
		return columnMap.size();
	}
	/**
	 * Get the column indices.
	 * 
	 * @return Array of column indices
	 */
	public int[] getColumnIndices()
	{
		return columnMap.keySet().toArray();
	}
}
