/*
 * Writes time series content as an XML document with a Collection root and one prediction element
 * per group of series that share location, parameter, forecast times and first two qualifiers. The
 * public serialize stores the content and writer, rebuilds the timestamp format when the default
 * time zone changes, then the private serialize takes collection attributes from the first header,
 * gathers per-location init times from the two configured forecast parameters, groups the
 * remaining series and writes each group. setProperties and setTimeZero should run before
 * serialize because they supply the excluded parameter ids and the fallback t0. All helpers share
 * one cursor on the content (series index and content time index), so each step relies on the
 * index the previous step left.
 */
package nl.ixvodex.fews.system.plugin.dataExport;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.Map.Entry;
import java.util.TimeZone;
import java.util.TreeMap;

import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamWriter;

import nl.ixvodex.util.FastDateFormat;
import nl.ixvodex.util.ObjectUtils;
import nl.ixvodex.util.Properties;
import nl.ixvodex.util.PropertiesConsumer;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.TimeZeroConsumer;
import nl.ixvodex.util.io.XmlSerializer;
import nl.ixvodex.util.timeseries.TimeSeriesContent;
import nl.ixvodex.util.timeseries.TimeSeriesHeader;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class GINTimeSeriesSerializer
    implements XmlSerializer<TimeSeriesContent>, TimeZeroConsumer, PropertiesConsumer {
    @SuppressWarnings({"UnusedDeclaration"})
    private static final Logger log = LogManager.getLogger();

    /**
     * Set on each public serialize call; every write helper goes through it.
     */
    private XMLStreamWriter writer = null;
    /**
     * Helpers move this content's series and time indices, and writeXmlEvents reads whatever
     * series the cursor points at, so callers must position it first.
     */
    private TimeSeriesContent timeSeriesContent = null;
    /**
     * Time zone the current timestampFormat was built for; compared on each call to decide whether
     * to rebuild it.
     */
    private TimeZone          timeZone = null;
    private FastDateFormat    timestampFormat = null;

    // Cache of formatted timestamps (inittime, inittime2, predtime) to avoid formatting the same time repeatedly
    private long[]   cachedTimes            = new long[3];
    /**
     * Parallel to cachedTimes: slot 0 holds inittime, slot 1 inittime2, slot 2 predtime, matching
     * the cacheIndex passed to writeTime.
     */
    private String[] cachedTimeStampStrings = new String[cachedTimes.length];


    /**
     * Filled by processFirstHeader and written on the Collection element.
     */
    private String datasourceName = null;  // determined as first location ID of the first time series
    private String datasourceProvider = "BAFU"; //default, overwritten by the first qualifier of the first time series when present
    /**
     * Long.MIN_VALUE until setTimeZero is called; used as t0 in every ensemble key and as
     * externalT0 when a header has no forecast time.
     */
    private long timeZero = Long.MIN_VALUE;
    public void setTimeZero(long t0) {
        timeZero = t0;
    }

    /**
     * Grouping key for series; its natural ordering fixes the TreeMap order and therefore the
     * order of prediction elements: dataSourceName, parameterId, t0, externalT0, provider,
     * abbreviation, with null strings after non-null ones.
     */
    private static class GinEnsembleHeader implements Comparable<GinEnsembleHeader>{
        private final String dataSourceName;
        private final String parameterId;
        private final long t0;
        private final long externalT0;
        private final String dataSourceProvider;
        private final String abbreviation;

        public GinEnsembleHeader(String dataSourceName, String parameterId, long t0, long externalT0, String dataSourceProvider, String abbreviation){
            this.dataSourceName = dataSourceName;
            this.parameterId = parameterId;
            this.t0 = t0;
            this.externalT0 = externalT0;
            this.dataSourceProvider = dataSourceProvider;
            this.abbreviation = abbreviation;
        }

        @Override
        public int hashCode() {

            // Null strings contribute 1, and fields mix in the same order equals compares them, so
            // equal keys get equal hashes.
            int hash = 0;
            hash = 31*hash + (dataSourceName == null ? 1 : dataSourceName.hashCode());
            hash = 31*hash + (parameterId == null ? 1 : parameterId.hashCode());
            hash = 31*hash + (int) (t0 ^ (t0 >>> 32));
            hash = 31*hash + (int) (externalT0 ^ (externalT0 >>> 32));
            hash = 31*hash + (dataSourceProvider == null ? 1 : dataSourceProvider.hashCode());
            hash = 31*hash + (abbreviation == null ? 1 : abbreviation.hashCode());
            return hash;
        }

        public String toString(){
            StringBuilder sb = new StringBuilder();
            sb.append(dataSourceName);
            sb.append(", ");
            sb.append(parameterId);
            sb.append(", ");
            sb.append(dataSourceProvider);
            sb.append(", ");
            sb.append(t0);
            sb.append(", ");
            sb.append(externalT0);
            sb.append(", ");
            sb.append(abbreviation);
            return sb.toString();
        }

        @Override
        public boolean equals(Object o) {
            if (!(o instanceof GinEnsembleHeader))
                return false;
            GinEnsembleHeader h2 = (GinEnsembleHeader)o;
            // Only a rejecting shortcut: differing hashes prove inequality, equal hashes still
            // fall through to the field checks.
            if (hashCode() != h2.hashCode())
                return false;
            if (!TextUtils.equals(this.dataSourceName, h2.dataSourceName))
                return false;
            if (!TextUtils.equals(this.parameterId, h2.parameterId))
                return false;
            if (this.t0 != h2.t0)
                return false;
            if (this.externalT0 != h2.externalT0)
                return false;
            if (!TextUtils.equals(this.dataSourceProvider, h2.dataSourceProvider))
                return false;
            if (!TextUtils.equals(this.abbreviation, h2.abbreviation))
                return false;
            // else
            return true;
        }

        public String getAbbreviation(){
            return abbreviation;
        }

        public long getExternalT0(){
            return externalT0;
        }

        public String getDatasourceProvider(){
            return dataSourceProvider;
        }

        public String getDataSourceName() {
            return dataSourceName;
        }

        public String getParameterId() {
            return parameterId;
        }

        public long getT0() {
            return t0;
        }

        /**
         * Null sorts after any string, e.g. compareTo(null, "A") returns 1 and compareTo("A",
         * null) returns -1.
         */
        private static int compareTo(String s1, String s2) {

            if (s1 == null){
                if (s2 == null)
                    return 0;
                else
                    return 1;
            } else if (s2 == null){
                return -1;
           }

            if (s1.equals(s2)){
                return 0;
            } else {
                return s1.compareTo(s2);
            }
        }

        public int compareTo(GinEnsembleHeader other) {

            if (this == other)
                return 0;

            // A null other is ranked after this key.
            if (other == null)
                return -1;

            int result = 0;

            result = compareTo(this.dataSourceName, other.dataSourceName);
            if (result != 0)
                return result;

            result = compareTo(this.parameterId, other.parameterId);
            if (result != 0)
                return result;

            // Comparing instead of subtracting avoids long overflow when t0 values are far apart,
            // such as Long.MIN_VALUE against a real time.
            if (this.t0 != other.t0)
                return this.t0 < other.t0 ? -1 : 1;

            if (this.externalT0 != other.externalT0)
                return this.externalT0 < other.externalT0 ? -1 : 1;

            result = compareTo(this.dataSourceProvider, other.dataSourceProvider);
            if (result != 0)
                return result;

            result = compareTo(this.abbreviation, other.abbreviation);
            if (result != 0)
                return result;

            return 0;
        }
    }

    public String getDatasourceProvider() {
        return datasourceProvider;
    }

    public void setDatasourceProvider(String datasourceProvider) {
        this.datasourceProvider = datasourceProvider;
    }

    private static final String HYDROLOGICAL_FORECAST_PARAMETER = "HydrologicalForecastParameter";
    private static final String METEOROLOGICAL_FORECAST_PARAMETER = "MeteorologicalForecastParameter";
    private String hydrologicalForecastParameterId = null;
    private String meteorologicalForecastParameterId = null;

    /**
     * Keys must match exactly; other keys are ignored and a repeated key keeps the last value. If
     * neither key is given, both ids stay null, no forecast times are collected and no series is
     * excluded from grouping.
     */
    public void setProperties(Properties properties) {
        for (int i = 0; i < properties.size(); i++) {
            String key = properties.getKey(i);
            if (key.equals(HYDROLOGICAL_FORECAST_PARAMETER)) {
                hydrologicalForecastParameterId = properties.getString(i);
            } else if (key.equals(METEOROLOGICAL_FORECAST_PARAMETER)) {
                meteorologicalForecastParameterId = properties.getString(i);
            }
        }
    }

    public void serialize(TimeSeriesContent timeSeriesContent, XMLStreamWriter writer,String timeFormat) throws Exception {
        this.timeSeriesContent = timeSeriesContent;
        this.writer = writer;

        this.timeSeriesContent = timeSeriesContent;

        // Ensure that timestamp format is defined, timezone of groups could have changed
        if (!ObjectUtils.equals(timeZone, this.timeSeriesContent.getDefaultTimeZone())) {
            timeZone = timeSeriesContent.getDefaultTimeZone();
            timestampFormat = FastDateFormat.getInstance("yyyy-MM-dd'T'HH:mm:ss.SSSZ", timeZone, Locale.US, timestampFormat);

            for (int i = 0; i < cachedTimes.length; i++)
                cachedTimes[i] = Long.MIN_VALUE;

        }
        serialize();
    }

    /**
     * Moves the cursor to series 0, so at least one series must exist; serialize returns early
     * when there are none. The provider field persists across calls and is replaced only when the
     * first qualifier is non-null.
     */
    private void processFirstHeader() {
        timeSeriesContent.setTimeSeriesIndex(0);
        TimeSeriesHeader h = timeSeriesContent.getTimeSeriesHeader();
        datasourceName = h.getLocationId();
        if (h.getQualifierCount() > 0) {
           if (h.getQualifierId(0) != null)
             datasourceProvider = h.getQualifierId(0);
        }
    }

    /**
     * Maps each location of series with the given parameter to that series' last available time;
     * when several series share a location, the later index overwrites. A null parameter yields an
     * empty map.
     */
    private Map<String, Long> collectForecastTimes(String forecastParameter) {
        if (forecastParameter == null)
            return new HashMap<String, Long>(0);

        Map<String, Long> forecastTimes = new HashMap<String, Long>(timeSeriesContent.getTimeSeriesCount());

        int numberTimeSeries = timeSeriesContent.getTimeSeriesCount();
        for (int timeSeriesIndex = 0; timeSeriesIndex < numberTimeSeries; timeSeriesIndex++) {
            timeSeriesContent.setTimeSeriesIndex(timeSeriesIndex);
            TimeSeriesHeader h = timeSeriesContent.getTimeSeriesHeader();
            if (h.getParameterId().equals(forecastParameter)) {
                long forecastTime = getLastTime();
                // Empty series and series without any available time add no entry, so their
                // locations fall back to the default in getForecastTime.
                if (!timeSeriesContent.isTimeSeriesEmpty() && forecastTime != Long.MIN_VALUE) {
                    forecastTimes.put(h.getLocationId(), Long.valueOf(forecastTime));
                }
            }

        }

        return forecastTimes;
    }

    /**
     * Scans from the last content time backwards and returns the first time found available, or
     * Long.MIN_VALUE if none; the content time index is left where the scan stopped.
     */
    private long getLastTime() {
        int times = timeSeriesContent.getContentTimeCount();
        for (int timeIndex = times -1; timeIndex >= 0; timeIndex--) {
            timeSeriesContent.setContentTimeIndex(timeIndex);
            if (timeSeriesContent.isTimeAvailable()) {
                return timeSeriesContent.getTime();
            }
        }
        return Long.MIN_VALUE;
    }


    /** A mapping is created from each unique GinEnsembleHeader to the underlying
      * time series indices */
    private TreeMap<GinEnsembleHeader, ArrayList<Integer>> collectEnsembles() {
        // Keys are kept sorted so output order does not depend on series order in the content.
        TreeMap<GinEnsembleHeader, ArrayList<Integer> > fieldKeys = new TreeMap<GinEnsembleHeader, ArrayList<Integer> > ();

        int numberTimeSeries = timeSeriesContent.getTimeSeriesCount();
        for (int timeSeriesIndex = 0; timeSeriesIndex < numberTimeSeries; timeSeriesIndex++) {
            timeSeriesContent.setTimeSeriesIndex(timeSeriesIndex);
            TimeSeriesHeader h = timeSeriesContent.getTimeSeriesHeader();
            // Series of the two forecast-time parameters only supply init times and are not
            // written as predictions; with a null id equals is false and nothing is skipped.
            if (h.getParameterId().equals(hydrologicalForecastParameterId))
                continue;
            if (h.getParameterId().equals(meteorologicalForecastParameterId))
                continue;

            String locationId = h.getLocationId();
            String parameterId = h.getParameterId();
            long forecastTime = h.getForecastTime();
            // A header without forecast time gets timeZero, so its key has t0 equal to externalT0.
            if (forecastTime == Long.MIN_VALUE)
                forecastTime = timeZero;
            int qualifierCount = h.getQualifierCount();
            String qualifier1 = qualifierCount>0 ? h.getQualifierId(0) : null;
            String qualifier2 = qualifierCount>1 ? h.getQualifierId(1) : null;
            // t0 is timeZero for every key; externalT0 comes from the header, the first qualifier
            // becomes the provider and the second the abbreviation.
            GinEnsembleHeader newKey  = new  GinEnsembleHeader(locationId, parameterId, timeZero, forecastTime, qualifier1, qualifier2);

            ArrayList<Integer> newList = new  ArrayList<Integer>();
            // put swaps in a fresh empty list and returns the previous one; if there was one, the
            // index is appended and the old list restored. For example, series 0 and 3 with equal
            // keys end as [0, 3].
            ArrayList<Integer> currentList = fieldKeys.put(newKey, newList);
            if (currentList != null){
                currentList.add(timeSeriesIndex);
                fieldKeys.put(newKey, currentList);
            } else {
                newList.add(timeSeriesIndex);
            }
        }

        return fieldKeys;
    }

    private void serialize() throws Exception {
        // With no series nothing is written, not even the document start.
        if (timeSeriesContent.getTimeSeriesCount() == 0){
            return;
        }

        // Missing values that would appear as NaN are replaced by -999 for the whole content.
        if (TextUtils.equals(timeSeriesContent.getDefaultMissingValue('.'), "NaN")) {
            // write missing values as -999 instead of NaN
            timeSeriesContent.setMissingValue(-999.0f);
        }
        // Unreliable values are then written in the missing-value form.
        timeSeriesContent.setUnreliablesAsMissings(true);

        // Must run before the Collection attributes below, which read the fields it sets.
        processFirstHeader();

        writer.writeStartDocument();
        writer.writeStartElement("Collection");
        writer.writeAttribute("datasourceName", datasourceName);
        writer.writeAttribute("datasourceProvider", datasourceProvider);
        writer.writeAttribute("xmlns:xsi", "http://www.w3.org/2001/XMLSchema-instance");

        // Both collections move the series cursor; grouping and writing reposition it afterwards.
        Map<String, Long> hydrologicalForecastTimes = collectForecastTimes(hydrologicalForecastParameterId);
        Map<String, Long> meteorologicalForecastTimes = collectForecastTimes(meteorologicalForecastParameterId);


        TreeMap<GinEnsembleHeader, ArrayList<Integer>> ensembleFieldKeys = collectEnsembles();


        Iterator<Entry<GinEnsembleHeader, ArrayList<Integer>>> iter = ensembleFieldKeys.entrySet().iterator();
        while (iter.hasNext()){
            Entry<GinEnsembleHeader, ArrayList<Integer> > mmap = iter.next();

            writer.writeStartElement("prediction");

            writeHeader(mmap.getKey(), hydrologicalForecastTimes, meteorologicalForecastTimes);

            // Each series index is selected before writeXmlEvents, which reads only the current
            // series.
            for (int timeSeriesIndex:mmap.getValue() ){
                timeSeriesContent.setTimeSeriesIndex(timeSeriesIndex);
                // The key's parameter id becomes the element name wrapping each value.
                writeXmlEvents(mmap.getKey().getParameterId());
            }
            writer.writeEndElement();
        }

        // end document
        writer.writeEndElement(); //"Collection"
        writer.writeEndDocument();
    }

    private void writeHeader(GinEnsembleHeader currentMmapKey, Map<String, Long> hydrologicalForecastTimes, Map<String, Long> meteorologicalForecastTimes) throws Exception {

        // Slot 0 cache; without a hydrological time for this location the key's t0 is used.
        final long forecastTime = getForecastTime(hydrologicalForecastTimes, currentMmapKey.getDataSourceName(), hydrologicalForecastParameterId, "<inittime>", currentMmapKey.getT0());

        final long extForecastTime = getForecastTime(meteorologicalForecastTimes, currentMmapKey.getDataSourceName(), meteorologicalForecastParameterId, "<inittime2>", currentMmapKey.getExternalT0());

        // Attributes attach to the prediction element just opened, so they must come before the
        // run child is started.
        writeNullableAttribute("abbreviation", currentMmapKey.getAbbreviation());
        writeNullableAttribute("datasourceName", currentMmapKey.getDataSourceName());
        writeNullableAttribute("datasourceProvider", currentMmapKey.getDatasourceProvider());

        writer.writeStartElement("run");
        writeTime("inittime", forecastTime, 0);
        writer.writeComment("  init time hydrological model");
        writeTime("inittime2", extForecastTime, 1);
        writer.writeComment("  init time meteorological model");
        writer.writeEndElement();   // </run>
    }


    /**
     * An empty map yields defaultTime. A map with exactly one entry yields that time for every
     * location, e.g. {A: t1} gives t1 for location B as well. Otherwise the location is looked up,
     * falling back to defaultTime with a debug message.
     */
    private static long getForecastTime(Map<String, Long> forecastTimes, String locId, String parameter, String timeString, long defaultTime) {
        if (forecastTimes.isEmpty())
            return defaultTime;
        if (forecastTimes.size() == 1)
            return forecastTimes.values().toArray(new Long[forecastTimes.size()])[0].longValue();

        if (forecastTimes.containsKey(locId))
            return forecastTimes.get(locId).longValue();
        if (log.isDebugEnabled()) log.debug("No time series available for parameter " + parameter + " and location " + locId + ",  " + timeString + " will be filled with T0");
        return defaultTime;
    }

    private void writeXmlEvents(String parameter) throws XMLStreamException {
        // The header's member index is zero-based and is written one-based, e.g. index 0 becomes
        // 1.
        writeElement("member", TextUtils.toString(1 + timeSeriesContent.getTimeSeriesHeader().getEnsembleMemberIndex()));
        final int contentTimeCount = timeSeriesContent.getContentTimeCount();
        for (int contentTimeIndex = 0; contentTimeIndex < contentTimeCount; contentTimeIndex++) {
          timeSeriesContent.setContentTimeIndex(contentTimeIndex);
          // Content times not available for this series produce no preddata element.
          if (timeSeriesContent.isTimeAvailable()) {
            writer.writeStartElement("preddata");
            writeTime("predtime", timeSeriesContent.getTime(), 2);
            writeElement(parameter, timeSeriesContent.getValue('.'));
            writer.writeEndElement();
          }
        }
    }

    // ------------------------------------------------------------------------------------------------
    // Utilities
    // ------------------------------------------------------------------------------------------------

    private void updateTimeStampStringCache(long time, int cacheIndex) {
        // Only re-formats when the slot's time changed, so consecutive equal predtimes reuse one
        // string.
        if (cachedTimes[cacheIndex] == time) return;
        cachedTimes[cacheIndex]            = time;
        cachedTimeStampStrings[cacheIndex] = timestampFormat.format(time);
    }

    private void writeTime(final String attributeName, long time, int cacheIndex) throws XMLStreamException {
      // Long.MIN_VALUE means no time, and the whole element is omitted, e.g. inittime when
      // timeZero was never set and no forecast time was found.
      if (time == Long.MIN_VALUE) return;

      updateTimeStampStringCache(time, cacheIndex);
      writeElement(attributeName, cachedTimeStampStrings[cacheIndex]);
    }

    private void writeNullableAttribute(String name, String value) throws XMLStreamException {
        // A null value becomes an empty attribute rather than being left out.
        writer.writeAttribute(name, value == null ? "" : value);
    }

    private void writeElement(String tag, String value) throws XMLStreamException {
        writer.writeStartElement(tag);
        writer.writeCharacters(value);
        writer.writeEndElement();
    }

}
