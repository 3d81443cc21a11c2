package nl.ixvodex.fews.archiveserver.model;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class CustomData implements Serializable {
	private static final long serialVersionUID = -17568020112472745L;

	private Integer _customDataId;
	private String _customId;
	private String _zipSubdirectory;
	/**
	 * Starts as an empty map so the single-key accessors work without a prior setPropertyValues.
	 * If null is passed there, those accessors throw NullPointerException.
	 */
	private Map<String, String> _propertyValues = new HashMap<String, String>();
	
	/**
	 * Transient back-reference that ZipArchive.addCustomData sets. It is null after
	 * deserialization.
	 */
	private transient ZipArchive _zipArchive;

	/**
	 * Get the value from the metadata map
	 * @param propertyKey - bean property that refers to a metadata key
	 * @return String value
	 */
	public String getPropertyValue(String propertyKey) {
		return getPropertyValues().get(propertyKey);
	}
	
	/**
	 * Set the value in the metadata map of the given key
	 * @param propertyKey - bean property that refers to a metadata key
	 * @param propertyValue - String value
	 */
	public void setPropertyValue(String propertyKey, String propertyValue) {
		getPropertyValues().put(propertyKey, propertyValue);
	}	

	/**
	 * Get the metadata map set in this custom data
	 * @return a Map for which both key and value are Strings
	 */
	public Map<String, String> getPropertyValues() {
		// Returns the live map, not a copy, so changes made through it change this object.
		return _propertyValues;
	}

	/**
	 * Set the metadata map
	 * @param metadataValues
	 */
	public void setPropertyValues(Map<String, String> metadataValues) {
		// Stores the given map as is, so later changes by the caller show through here.
		_propertyValues = metadataValues;
	}

	/**
	 * Get the zip archive object to which this custom data instance is associated
	 * @return the ZipArchive object
	 */
	public ZipArchive getZipArchive() {
		return _zipArchive;
	}

	/**
	 * Set the zip archive object this custom data instance is associated to
	 * @param zipArchive
	 */
	public void setZipArchive(ZipArchive zipArchive) {
		_zipArchive = zipArchive;
	}

	/**
	 * Get the database id of this custom data instance
	 * @return custom data id 
	 */
	public Integer getCustomDataId() {
		return _customDataId;
	}

	public void setCustomDataId(Integer customDataId) {
		_customDataId = customDataId;
	}

	public String getCustomId() {
		return _customId;
	}

	public void setCustomId(String customId) {
		_customId = customId;
	}

	/**
	 * Same lookup as getPropertyValue; an absent key gives null.
	 */
	public String getKeyValue(String key /* a String equal to the FEWS key name */) {
		return getPropertyValues().get(key);
	}

	public String getZipSubdirectory() {
		return _zipSubdirectory;
	}

	public void setZipSubdirectory(String zipSubdirectory) {
		_zipSubdirectory = zipSubdirectory;
	}
}
