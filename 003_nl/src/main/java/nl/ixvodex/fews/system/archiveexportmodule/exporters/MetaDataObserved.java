/*
 * Collects the metadata gathered while reading observed data for an export: a source id, global
 * attributes, location metadata keyed by CSV source file, and threshold crossings kept in
 * insertion order. Callers fill it through the add and set methods and read it back through the
 * getters. Location infos and crossings come back as read-only views. The global-attribute map is
 * returned as the live map, so a caller's changes to it reach this object.
 */
package nl.ixvodex.fews.system.archiveexportmodule.exporters;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import nl.ixvodex.archive.util.metadata.netcdf.ThresholdCrossings;
import nl.ixvodex.fews.system.archiveamalgamate.LocationMetaData;
import nl.ixvodex.util.TextUtils;

public class MetaDataObserved {
  private String sourceId = null;
  private final Map<String, String>            globalAttributes = new HashMap<>();
  private final Map<String, LocationMetaData>  map              = new HashMap<>();
  private final ArrayList<ThresholdCrossings>  thresholds       = new ArrayList<>();

  /**
   * A repeated name with a different value is appended after a comma. Only the whole joined string
   * is compared, not its parts, so adding "a", then "b", then "a" for one name gives "a", then
   * "a,b", then "a,b,a".
   */
  public void add(String name, String value) {
    if (globalAttributes.containsKey(name)) {
      String oldValue = globalAttributes.get(name);
      if (TextUtils.equals(value, oldValue)) return;

      String concatenateValue = oldValue + "," + value;
      globalAttributes.put(name, concatenateValue);
      return;
    }

    globalAttributes.put(name,value);
  }

  public String getSourceId() {
    return sourceId;
  }

  public void setSourceId(String sourceId) {
    this.sourceId = sourceId;
  }

  public void addMetaData(String csvSourceFile, LocationMetaData metaData) {
    // A second call with the same source file replaces the earlier metadata.
    map.put(csvSourceFile, metaData);
  }

  public Map<String, LocationMetaData> getLocationInfos() {
    return Collections.unmodifiableMap(map);
  }

  public Map<String, String> getGlobalAttributes() {
    return globalAttributes;
  }

  public void addThresholdCrossings(ThresholdCrossings thresholdCrossings) {
    thresholds.add(thresholdCrossings);
  }

  public List<ThresholdCrossings> getThresholdsCrossings() {
    return Collections.unmodifiableList(thresholds);
  }
}
