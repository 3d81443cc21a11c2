/*
 * Gathers the metadata of an observed archive export: global attributes, per-location metadata,
 * threshold crossings and a source id. Callers fill it through the add methods and read back the
 * live collections; the getters hand out the internal objects themselves, not copies.
 */
package nl.ixvodex.fews.system.plugin.archiveexportmodule.archiveexporter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import nl.ixvodex.archive.util.metadata.netcdf.ThresholdCrossings;
import nl.ixvodex.fews.system.plugin.archiveimportmodule.importers.LocationMetaData;
import nl.ixvodex.util.TextUtils;

public class MetaDataObserved {


	private String fileName;
	private String sourceId;
	private Map<String, String> globalAttributes;
	private Map<String, LocationMetaData> map;
	private ArrayList<ThresholdCrossings> thresholds;

	public MetaDataObserved() {
		map = new HashMap<>();
		globalAttributes = new HashMap<>();
		thresholds = new ArrayList<>();
	}

	/**
	 * A repeated id gets its values joined with commas, and a value is skipped only when it equals
	 * the whole stored string. For example, adding "x" and then "y" gives "x,y", and adding "y"
	 * again gives "x,y,y".
	 */
	public void add(String id, String value){
		if(globalAttributes.containsKey(id)) {
			String currentValue = globalAttributes.get(id);
			if (TextUtils.equals(value, currentValue)) {
				return;
			} else {
				currentValue = currentValue + ","+value;
				globalAttributes.put(id, currentValue);
			}
		} else {
			globalAttributes.put(id, value);
		}
	}

	public String getSourceId() {
		return sourceId;
	}

	public void setSourceId(String sourceId) {
		this.sourceId = sourceId;
	}

	public void addMetaData(String locationId,LocationMetaData locationInfo) {
		// A second call for the same location replaces the earlier metadata.
		map.put(locationId, locationInfo);
	}

	public Map<String, LocationMetaData> getLocationInfos() {
		return map;
	}

	public Map<String, String> getGlobalAttributes() {
		return globalAttributes;
	}

	public void addThresholdCrossings(ThresholdCrossings thresholdCrossings) {
		thresholds.add(thresholdCrossings);
	}

	public ArrayList<ThresholdCrossings> getThresholdsCrossings() {
		return thresholds;
	}


}
