/*
 * Describes a WMS layer that changes over time and turns an animation time into tile factory
 * settings for one frame. getTimes resolves the relative period against a reference time and
 * aligns it to the time step to get the frame times. The static getTimes merges these times over
 * several layers with the caller's animation times. updateLayer builds a WmsTileFactoryInfo for a
 * frame, sending the time either as a formatted date-time or as an index into the frame times, and
 * then reinitialises the given layer with it.
 */
package nl.ixvodex.libx.openmap;

import java.io.IOException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.CollectionUtils;
import nl.ixvodex.util.FastDateFormat;
import nl.ixvodex.util.LongArrayUtils;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.RelativePeriod;
import nl.ixvodex.util.TimeSet;
import nl.ixvodex.util.timeseries.TimeStep;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class AnimatedWmsLayerInfo {

  public static final Clasz<AnimatedWmsLayerInfo> clasz = Clasz.get(AnimatedWmsLayerInfo.class);
  private static final Logger log = LogManager.getLogger();
  private final String baseUrl;
  private final String version;
  private final String timeParameterName;
  private final int indexOffset;
  private final FastDateFormat dateTimeFormat;
  private final RelativePeriod relativePeriod;
  private final TimeStep timeStep;
  private final String[] layerNames;
  private final boolean transparent;
  private final Map<String, String> vendorParameters;
  private final String format;
  private final boolean toolTipAvailable;
  private final String user;
  private final String password;

  public AnimatedWmsLayerInfo(
    String baseUrl, 
    String version,
    String timeParameterName, 
    int indexOffset, 
    FastDateFormat dateTimeFormat,
    RelativePeriod relativePeriod,
    TimeStep timeStep,
    String[] layerNames,
    boolean transparent,
    Map<String,String> vendorParameters,
    String format,
    boolean toolTipAvailable, 
    String user, 
    String password){
    
    // Only baseUrl and timeParameterName are checked. The array and map are stored as passed,
    // relativePeriod and timeStep must be non-null for getTimes, and a null dateTimeFormat selects
    // index mode.
    if (baseUrl == null) throw new IllegalArgumentException("baseUrl == null");
    if (timeParameterName == null) throw new IllegalArgumentException("timeParameterName == null");

    this.baseUrl = baseUrl;
    this.version = version;
    this.timeParameterName = timeParameterName;
    this.indexOffset = indexOffset;
    this.dateTimeFormat = dateTimeFormat;
    this.relativePeriod = relativePeriod;
    this.timeStep = timeStep;
    this.layerNames = layerNames;
    this.transparent = transparent;
    this.vendorParameters = vendorParameters;
    this.format = format;
    this.toolTipAvailable = toolTipAvailable;
    this.user = user;
    this.password = password;
  }

  public long[] getTimes(long referenceTime) {
    final Period p = relativePeriod.getPeriod(referenceTime);
    long startTime = p.getStartTime();
    long endTime = p.getEndTime();
    // Both ends are moved onto the time step before building the array, so createTimesArray
    // receives step-aligned bounds.
    if (!timeStep.isValidTime(startTime)) startTime = timeStep.previousTime(startTime);
    if (!timeStep.isValidTime(endTime)) endTime = timeStep.previousTime(endTime);
    return timeStep.createTimesArray(new Period(startTime, endTime));
  }

  private WmsTileFactoryInfo createTileFactoryInfo(long animationTime, long referenceTime) {
    // Building a fresh map on each call keeps the stored vendorParameters unchanged when the time
    // parameter is added.
    HashMap<String, String> vendorParameters = new HashMap<String, String>();
    if(this.vendorParameters != null) vendorParameters.putAll(this.vendorParameters);
    if(dateTimeFormat != null) {
      CollectionUtils.extend(vendorParameters, timeParameterName, dateTimeFormat.format(animationTime));
    } else {
    	long [] times = getTimes(referenceTime);
      // The value sent is the animation time's position in getTimes shifted by indexOffset, e.g.
      // the third time with offset 1 sends "3". A time not in getTimes uses the latest earlier time.
      int timeIndex = LongArrayUtils.indexOf(times, animationTime);
      // When the time is not found, binarySearch returns -(insertion point)-1, so this gives the
      // insertion point minus 1. With times {10,20,30}, the value 25 gives index 1, and 5 gives
      // -1, which is clamped to 0. This relies on times being in ascending order.
      if (timeIndex < 0) timeIndex = Math.max(0, -Arrays.binarySearch(times, animationTime) - 2);
      int animationTimeIndex = indexOffset + timeIndex;
      CollectionUtils.extend(vendorParameters, timeParameterName, Integer.toString(animationTimeIndex));
    }
    return new WmsTileFactoryInfo(baseUrl, version, user, password, layerNames, format, transparent, toolTipAvailable, vendorParameters);
  }

  public static long[] getTimes(AnimatedWmsLayerInfo[] wmsLayers, long referenceTime, long[] animationTimes){
    // With no layers, the caller's own array is returned.
    if (wmsLayers.length == 0) return animationTimes; // no animated WMS layers
    TimeSet timeSet = new TimeSet(16);
    for (long animationTime : animationTimes) timeSet.add(animationTime);
    for (AnimatedWmsLayerInfo w : wmsLayers){
      long[] tt = w.getTimes(referenceTime);
      for (long t : tt) timeSet.add(t);
    }
    // The result combines the caller's animation times with every layer's frame times, sorted.
    return timeSet.toSortedArray();
  }

  public void updateLayer(TileServerLayer layer, long animationTime, long referenceTime) {
    final WmsTileFactoryInfo tileFactoryInfo = createTileFactoryInfo(animationTime, referenceTime);
    try {
      // If init throws IOException, the error is logged and setVisible is skipped.
      layer.init(tileFactoryInfo, baseUrl, transparent, null, 16);
      layer.setVisible(true);
    } catch (IOException e) {
      log.error(e);
    }
  }
}
