/*
 * Plain holder for the alternatives of one location-set choice group: a location set id, a
 * location id, or one of four nested sources (shapefile, GeoJSON, CSV file, database table).
 * Castor reads and writes these fields through the getter and setter pairs registered in
 * LocationSetComplexTypeChoiceItemDescriptor, which marks them as an XML choice.
 */
package nl.ixvodex.fews.castor;

import java.io.Serializable;

public class LocationSetComplexTypeChoiceItem implements Serializable {
	/**
	 * The descriptor's string validator checks the two ids for a length of 1 to 64, but only when
	 * validation runs. The setters themselves accept any value, including null.
	 */
	private String _locationSetId;
	private String _locationId;
	private LocationSetShapeFileComplexType _esriShapeFile;
	private LocationSetGeoJSonComplexType _geoJsonFile;
	private LocationSetCsvFileComplexType _csvFile;
	private LocationSetDatabaseTableComplexType _table;

	public LocationSetCsvFileComplexType getCsvFile() {
		return _csvFile;
	}

	public LocationSetShapeFileComplexType getEsriShapeFile() {
		return _esriShapeFile;
	}

	public LocationSetGeoJSonComplexType getGeoJsonFile() {
		return _geoJsonFile;
	}

	public String getLocationId() {
		return _locationId;
	}

	public String getLocationSetId() {
		return _locationSetId;
	}

	public LocationSetDatabaseTableComplexType getTable() {
		return _table;
	}

	public void setCsvFile(LocationSetCsvFileComplexType csvFile) {
		_csvFile = csvFile;
	}

	public void setEsriShapeFile(LocationSetShapeFileComplexType esriShapeFile) {
		_esriShapeFile = esriShapeFile;
	}

	public void setGeoJsonFile(LocationSetGeoJSonComplexType geoJsonFile) {
		_geoJsonFile = geoJsonFile;
	}

	public void setLocationId(String locationId) {
		_locationId = locationId;
	}

	public void setLocationSetId(String locationSetId) {
		_locationSetId = locationSetId;
	}

	public void setTable(LocationSetDatabaseTableComplexType table) {
		_table = table;
	}
}
