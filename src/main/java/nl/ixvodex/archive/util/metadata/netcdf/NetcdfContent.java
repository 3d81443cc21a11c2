/*
 * Holds the metadata of one archived NetCDF file: its path, area, source id, creation and forecast
 * times, period, value type and a list of Header records. It is built in one of two ways. The
 * first constructor takes ready values, and headers are then appended with addHeader. The second
 * derives headers from time series headers, merging each into an existing Header with the same
 * parameter, domain parameters and ensemble, or adding a new one. From that state it builds search
 * keyword strings and Castor complex types for simulated, observed and external forecast archive
 * entries, and it reads keywords and a bounding box from the file's own global attributes.
 */
package nl.ixvodex.archive.util.metadata.netcdf;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collection;
import java.util.GregorianCalendar;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.TimeZone;
import java.util.regex.Pattern;

import nl.ixvodex.archive.util.ArchiveCastorUtils;
import nl.ixvodex.archive.util.metadata.KeyWords;
import nl.ixvodex.fews.castor.archive.DateTimeComplexType;
import nl.ixvodex.fews.castor.archive.ExternalForecastNetcdfComplexType;
import nl.ixvodex.fews.castor.archive.ObservedNetcdfComplexType;
import nl.ixvodex.fews.castor.archive.SimulationNetcdfComplexType;
import nl.ixvodex.fews.castor.archive.types.ArchiveTimeSeriesType;
import nl.ixvodex.fews.castor.archive.types.ValueType;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.DateUtils;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.SystemUtils;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.geometry.BoundingBox;
import nl.ixvodex.util.timeseries.TimeSeriesArrays;
import nl.ixvodex.util.timeseries.TimeSeriesHeader;

import ucar.nc2.Attribute;
import ucar.nc2.NetcdfFile;

public class NetcdfContent
{
    /**
     * Matches one literal backslash; getUrl uses it to turn Windows-style separators into forward
     * slashes.
     */
    private static final Pattern BACKSLASH = Pattern.compile("\\\\");
    private final String url;
    /**
     * Long.MIN_VALUE marks "no forecast time"; getNetcdfKeywords leaves out the forecastTime
     * keyword in that case.
     */
    private final long externalForecastTime;
    private final String sourceId;
    private final ValueType valueType;
    private final ArchiveTimeSeriesType timeSeriesType;
    private final String area;
    private final long creationTime;
    private final Period period;
    /**
     * One entry per distinct parameter/domain-parameter/ensemble combination when filled through
     * addToContent; insertion order is the order headers are written into the complex types.
     */
    private final ArrayList<Header> contents = new ArrayList<>();
    /**
     * Starts as an empty statistics object, but the first constructor replaces it with its
     * argument, which may be null; callers below check for null before use.
     */
    private TimeSeriesStatistics timeSeriesStatistics = new TimeSeriesStatistics();
    /**
     * Only the second constructor assigns this, so objects built by the first constructor return
     * null from getExportFolder.
     */
    private File exportFolder = null;

    /**
     * The calendar is put in GMT so date and time parts come out as UTC whatever the JVM default
     * zone is; the (0,0,0) start date is irrelevant because every caller sets the time in millis
     * before reading it.
     */
    private static Calendar getCalendar()
    {
        Calendar cal = new GregorianCalendar(0, 0, 0);
        cal.setTimeZone(TimeZone.getTimeZone("GMT"));
        return cal;
    }

    public long getExternalForecastTime()
    {
        return externalForecastTime;
    }

    /**
     * Uses the stored url as given, without the Linux separator conversion that getUrl applies.
     */
    public String getTitle()
    {
        return timeSeriesType + " - " + url;
    }

    /**
     * The three limits are compared only with each other, never with the actual number of
     * parameters or locations. Example with par=10, parAndLoc=5, header=7: 7 >= 5 and 5 != -1, and
     * 7 < 10, so bare parameter ids and location ids are listed; header=12 gives parameter ids
     * only; header=3 falls to the per-combination branch.
     */
    private static Collection<String> getHeaders(NetcdfContent netcdfInfo, int maxHeadersForParSplit, int maxHeadersForParAndLocSplit, int maxHeadersForHeaderSplit)
    {
        ArrayList<String> list = new ArrayList<>();
        Set<String> parameters = netcdfInfo.getParameters();
        // Locations are gathered over all parameters at once, so in the first branch they are not
        // tied to any parameter.
        Set<String> locations = netcdfInfo.getLocations(parameters.toArray(new String[parameters.size()]));

        // a limit of -1 means: always list every parameter/location combination
        if (maxHeadersForHeaderSplit >= maxHeadersForParAndLocSplit && maxHeadersForParAndLocSplit != -1)
        {
            if (maxHeadersForHeaderSplit < maxHeadersForParSplit)
            {
                list.addAll(parameters);
                list.addAll(locations);
            }
            else if (maxHeadersForHeaderSplit >= maxHeadersForParSplit)
            {
                list.addAll(parameters);
            }
        }
        else
        {
            for (String parameter : parameters)
            {
                // Asks for the locations of just this parameter, so each
                // "header=parameter;location" pair really occurs in some Header.
                for (String location : netcdfInfo.getLocations(new String[]{parameter}))
                {
                    list.add("header=" + parameter + ";" + location);
                }
            }

        }
        return list;
    }

    /**
     * Collects every distinct threshold crossing id across all ThresholdCrossings entries in
     * first-seen order, each prefixed "thresholdCrossing="; returns an empty list when there are
     * no statistics.
     */
    private static Collection<String> getThresholdCrossings(NetcdfContent netcdfInfo)
    {
        ArrayList<String> list = new ArrayList<String>();

        TimeSeriesStatistics stats = netcdfInfo.timeSeriesStatistics;
        if (stats == null) return list;

        List<ThresholdCrossings> thresholdCrossings = stats.getThresholdCrossings();
        Set<String> thresholdCrossingIds = new HashSet<String>();

        for (ThresholdCrossings thresholdCrossing : thresholdCrossings)
        {
            for (String thresholdCrossingId : thresholdCrossing.getThresholdCrossingIds())
            {
                // HashSet.add returns false for an id already seen, which skips duplicates across
                // entries.
                if (!thresholdCrossingIds.add(thresholdCrossingId)) continue;
                list.add("thresholdCrossing=" + thresholdCrossingId);
            }
        }
        return list;
    }

    /**
     * Total over all Headers of their own size counts.
     */
    public int size()
    {
        int size = 0;
        for (Header header : contents)
            size += header.size();

        return size;
    }

    /**
     * Keyword set for simulated files: headers chosen by the three limits, threshold crossings
     * and, if present, the source id; no area, time or type keywords are added here.
     */
    public String[] getSimulatedNetcdfKeywords(int maxHeadersForParSplit, int maxHeadersForParAndLocSplit, int maxHeadersForHeaderSplit)
    {
        ArrayList<String> list = new ArrayList<String>();
        list.addAll(getHeaders(this, maxHeadersForParSplit, maxHeadersForParAndLocSplit, maxHeadersForHeaderSplit));

        list.addAll(getThresholdCrossings(this));

        if (sourceId != null)
            list.add("sourceId=" + sourceId);

        return list.toArray(new String[list.size()]);
    }

    /**
     * Keyword order is areaId, sourceId, creationTime, optional forecastTime, header pairs,
     * threshold crossings, type, then any keywords stored in the file itself that are not already
     * listed.
     */
    public String[] getNetcdfKeywords(String dataSetFolder, int maxHeadersForHeaderSplit)
    {
        ArrayList<String> list = new ArrayList<String>();
        list.add("areaId=" + area);

        if (this.sourceId != null)
            list.add("sourceId=" + sourceId);

        list.add(KeyWords.getDateKeyword("creationTime", this.creationTime));
        if (externalForecastTime != Long.MIN_VALUE)
            list.add(KeyWords.getDateKeyword("forecastTime", externalForecastTime));
        // Because the second limit is -1, getHeaders always takes its per-combination branch here,
        // so every parameter/location pair becomes its own header= keyword.
        list.addAll(getHeaders(this, maxHeadersForHeaderSplit, -1, -1));

        list.addAll(getThresholdCrossings(this));
        list.add("type=" + timeSeriesType);
        String[] keywordsFromFile = getNetcdfKeywordsFromFile(dataSetFolder);
        if (keywordsFromFile.length > 0)
        {
            for (String keyword : keywordsFromFile)
            {
                // Exact string comparison against everything already in the list, so duplicates
                // inside the file's own keywords are dropped too; a keyword with a leading space
                // counts as different.
                if (!list.contains(keyword))
                    list.add(keyword);
            }
        }

        return list.toArray(new String[list.size()]);
    }

    public long getCreationTime()
    {
        return creationTime;
    }

    public ValueType getValueType()
    {
        return valueType;
    }

    public ArchiveTimeSeriesType getTimeSeriesType()
    {
        return timeSeriesType;
    }

    public Period getPeriod()
    {
        return period;
    }

    /**
     * On Linux backslashes become forward slashes; on other systems the stored url is returned
     * unchanged. The field itself is never rewritten.
     */
    public String getUrl()
    {
        return SystemUtils.IS_LINUX ? BACKSLASH.matcher(url).replaceAll("/") : url;
    }

    public TimeSeriesStatistics getTimeSeriesStatistics()
    {
        return timeSeriesStatistics;
    }

    /**
     * Union of location ids of every Header whose parameter id equals any of the given ids; an
     * empty array gives an empty set.
     */
    public Set<String> getLocations(String[] parameterIds)
    {
        Set<String> locationIds = new HashSet<String>();
        for (Header header : contents)
        {
            for (String parameterId : parameterIds)
            {
                if (TextUtils.equals(parameterId, header.getParameterId()))
                {
                    locationIds.addAll(header.getLocationIds());
                }
            }
        }
        return locationIds;
    }

    /**
     * False when there are no statistics at all.
     */
    public boolean isThresholdCrossed(String thresholdWorkId)
    {
        return timeSeriesStatistics != null && timeSeriesStatistics.isThresholdCrossed(thresholdWorkId);
    }

    /**
     * Distinct parameter ids over all Headers; as a HashSet, its iteration order is unspecified,
     * which also sets the order of keywords built from it.
     */
    public Set<String> getParameters()
    {
        Set<String> parameters = new HashSet<String>();
        for (Header header : contents)
        {
            parameters.add(header.getParameterId());
        }
        return parameters;
    }

    public boolean hasDomainParameters()
    {
        for (Header header : contents)
        {
            if (header.getDomainParameterCount() > 0)
                return true;
        }
        return false;
    }

    /**
     * True only when the area ids match and the two periods share at least one moment, as decided
     * by Period.isAnyTimeCommon.
     */
    public boolean isPartOf(String areaId, Period period2)
    {
        if (!TextUtils.equals(areaId, this.area))
            return false;

        return period2.isAnyTimeCommon(this.period);
    }

    public String getAreaId()
    {
        return area;
    }

    public String getSourceId()
    {
        return sourceId;
    }

    public File getExportFolder()
    {
        return exportFolder;
    }

    /**
     * Contents start empty and must be filled with addHeader; stats may be null, and the export
     * folder stays null.
     */
    public NetcdfContent(String url, ValueType valueType, ArchiveTimeSeriesType timeSeriesType, String area, long creationTime, long startTime, long endTime, long externalForecastTime, TimeSeriesStatistics stats, String sourceId)
    {
        this.url = url;
        this.valueType = valueType;
        this.timeSeriesType = timeSeriesType;
        this.area = area;
        this.creationTime = creationTime;
        this.externalForecastTime = externalForecastTime;
        this.timeSeriesStatistics = stats;
        this.sourceId = sourceId;
        this.period = new Period(startTime, endTime);
    }

    /**
     * Appends as given, without the isSuitable merge that addToContent performs.
     */
    public void addHeader(Header contentRecord)
    {
        this.contents.add(contentRecord);
    }

    /**
     * timeSeriesHeaders must have at least timeSeriesArrays.size() entries; null entries are
     * skipped. Headers are merged by parameter, domain parameters and ensemble, and the crossings
     * go into the statistics object created by the field initializer.
     */
    public NetcdfContent(TimeSeriesArrays timeSeriesArrays, ArchiveTimeSeriesType timeSeriesType, long startTime, long endTime, String queryAreaId, String url, TimeSeriesHeader[] timeSeriesHeaders, long creationTime, long externalForecastTime, ArrayList<ThresholdCrossings> crossings, File exportFolder, String sourceId)
    {
        this.creationTime = creationTime;
        this.externalForecastTime = externalForecastTime;
        this.url = url;
        this.sourceId = sourceId;
        this.period = new Period(startTime, endTime);
        this.area = queryAreaId;
        // Reads only the first array, so the value type assumes a non-empty, uniform set: coverage
        // means GRID, otherwise SCALAR.
        this.valueType = timeSeriesArrays.get(0).isCoverage() ? ValueType.GRID : ValueType.SCALAR;
        this.timeSeriesType = timeSeriesType;
        this.exportFolder = exportFolder;

        for (int i = 0; i < timeSeriesArrays.size(); i++)
        {
            TimeSeriesHeader header = timeSeriesHeaders[i];
            if (header != null)
            {
                String locationId = header.getLocationId();
                String parameterId = header.getParameterId();
                String ensembleId = header.getEnsembleId();
                String ensembleMemberId = null;
                // A member id is recorded only for ensembles other than "main"; without an
                // explicit member id the index is used as text, e.g. index 3 gives "3".
                if (ensembleId != null && !TextUtils.equals(ensembleId, "main"))
                {
                    ensembleMemberId = header.getEnsembleMemberId() != null? header.getEnsembleMemberId() : String.valueOf(header.getEnsembleMemberIndex());
                }

                ArrayList<String> domainParameterIds = new ArrayList<>();
                for (int j = 0; j < header.getDomainParameterCount(); j++)
                {
                    domainParameterIds.add(header.getDomainParameterId(j));
                }

                addToContent(parameterId, domainParameterIds, locationId, header.getEnsembleId(), ensembleMemberId);
            }
        }

        timeSeriesStatistics.add(crossings);
    }

    /**
     * Location is not part of the match, so one Header gathers all locations, and ensemble
     * members, sharing a parameter, domain parameters and ensemble.
     */
    private void addToContent(String parameterId, ArrayList<String> domainParameterIds, String locationId, String ensembleId, String ensembleMemberId)
    {
        Header contentRecord = getHeader(contents, parameterId, domainParameterIds, ensembleId);

        if (contentRecord == null)
        {
            contentRecord = new Header(parameterId, locationId, ensembleId, ensembleMemberId, domainParameterIds);
            contents.add(contentRecord);
        }
        else
        {
            contentRecord.add(locationId, ensembleId, ensembleMemberId);
        }
    }

    /**
     * Linear scan; the first Header that isSuitable accepts wins, and null means a new Header is
     * needed.
     */
    private static Header getHeader(ArrayList<Header> contents, String parameterId, ArrayList<String> domainParameterIds, String ensembleId)
    {
        for (Header header : contents)
        {
            if (header.isSuitable(parameterId, domainParameterIds, ensembleId))
            {
                return header;
            }
        }
        return null;
    }

    /**
     * Builds the simulated entry without area id or time series type. One GMT calendar is reused
     * for each time; creation time is rounded to whole seconds, while start and end are written as
     * stored.
     */
    public SimulationNetcdfComplexType createSimulatedComplexType()
    {
        SimulationNetcdfComplexType netcdfComplexType = new SimulationNetcdfComplexType();

        netcdfComplexType.setValueType(valueType);
        netcdfComplexType.setSourceId(sourceId);

        // Each setTimeInMillis must come right before its date and time reads, since the same
        // calendar is shared by all the conversions.
        Calendar cal1 = getCalendar();
        DateTimeComplexType creationTimeDateTime = new DateTimeComplexType();
        cal1.setTimeInMillis(DateUtils.roundTimeToWholeSeconds(this.creationTime));
        creationTimeDateTime.setDate(ArchiveCastorUtils.getCastorDate(cal1));
        creationTimeDateTime.setTime(ArchiveCastorUtils.getCastorTime(cal1));

        DateTimeComplexType startTimeDateTime = new DateTimeComplexType();
        cal1.setTimeInMillis(period.getStartTime());
        startTimeDateTime.setDate(ArchiveCastorUtils.getCastorDate(cal1));
        startTimeDateTime.setTime(ArchiveCastorUtils.getCastorTime(cal1));

        netcdfComplexType.setStartTime(startTimeDateTime);

        DateTimeComplexType endTimeDateTime = new DateTimeComplexType();
        cal1.setTimeInMillis(period.getEndTime());
        endTimeDateTime.setDate(ArchiveCastorUtils.getCastorDate(cal1));
        endTimeDateTime.setTime(ArchiveCastorUtils.getCastorTime(cal1));

        netcdfComplexType.setEndTime(endTimeDateTime);
        netcdfComplexType.setRelativeFilePath(url);
        // Headers are written in contents order, each converted by Header.createComplexType.
        for (int i = 0; i < contents.size(); i++)
        {
            Header header = contents.get(i);
            netcdfComplexType.addHeader(header.createComplexType());
        }

        // Statistics are left null when this object has no statistics.
        netcdfComplexType.setStatistics(timeSeriesStatistics == null ? null : timeSeriesStatistics.createComplexType());
        return netcdfComplexType;
    }

    /**
     * Observed entry: same as the simulated one but also carries area id, time series type and the
     * creation time.
     */
    public ObservedNetcdfComplexType createObservedComplexType()
    {
        ObservedNetcdfComplexType netcdfComplexType = new ObservedNetcdfComplexType();

        netcdfComplexType.setValueType(valueType);
        netcdfComplexType.setAreaId(this.area);
        netcdfComplexType.setSourceId(sourceId);
        netcdfComplexType.setTimeSeriesType(timeSeriesType);

        Calendar cal1 = getCalendar();
        DateTimeComplexType creationTimeDateTime = new DateTimeComplexType();
        cal1.setTimeInMillis(DateUtils.roundTimeToWholeSeconds(this.creationTime));
        creationTimeDateTime.setDate(ArchiveCastorUtils.getCastorDate(cal1));
        creationTimeDateTime.setTime(ArchiveCastorUtils.getCastorTime(cal1));
        netcdfComplexType.setCreationTime(creationTimeDateTime);

        DateTimeComplexType startTimeDateTime = new DateTimeComplexType();
        cal1.setTimeInMillis(period.getStartTime());
        startTimeDateTime.setDate(ArchiveCastorUtils.getCastorDate(cal1));
        startTimeDateTime.setTime(ArchiveCastorUtils.getCastorTime(cal1));

        netcdfComplexType.setStartTime(startTimeDateTime);

        DateTimeComplexType endTimeDateTime = new DateTimeComplexType();
        cal1.setTimeInMillis(period.getEndTime());
        endTimeDateTime.setDate(ArchiveCastorUtils.getCastorDate(cal1));
        endTimeDateTime.setTime(ArchiveCastorUtils.getCastorTime(cal1));

        netcdfComplexType.setEndTime(endTimeDateTime);
        netcdfComplexType.setRelativeFilePath(url);

        for (int i = 0; i < contents.size(); i++)
        {
            Header header = contents.get(i);
            netcdfComplexType.addHeader(header.createComplexType());
        }

        netcdfComplexType.setStatistics(timeSeriesStatistics == null ? null : timeSeriesStatistics.createComplexType());
        return netcdfComplexType;
    }

    /**
     * External forecast entry: the observed fields plus the external forecast time, which is
     * rounded to whole seconds like the creation time.
     */
    public ExternalForecastNetcdfComplexType createExternalForecastComplexType()
    {
        ExternalForecastNetcdfComplexType netcdfComplexType = new ExternalForecastNetcdfComplexType();

        netcdfComplexType.setValueType(valueType);
        netcdfComplexType.setAreaId(this.area);
        netcdfComplexType.setSourceId(sourceId);
        netcdfComplexType.setTimeSeriesType(timeSeriesType);

        Calendar cal1 = getCalendar();
        DateTimeComplexType creationTimeDateTime = new DateTimeComplexType();
        cal1.setTimeInMillis(DateUtils.roundTimeToWholeSeconds(this.creationTime));
        creationTimeDateTime.setDate(ArchiveCastorUtils.getCastorDate(cal1));
        creationTimeDateTime.setTime(ArchiveCastorUtils.getCastorTime(cal1));
        netcdfComplexType.setCreationTime(creationTimeDateTime);

        DateTimeComplexType externalForecastTimeDateTime = new DateTimeComplexType();
        cal1.setTimeInMillis(DateUtils.roundTimeToWholeSeconds(this.externalForecastTime));
        externalForecastTimeDateTime.setDate(ArchiveCastorUtils.getCastorDate(cal1));
        externalForecastTimeDateTime.setTime(ArchiveCastorUtils.getCastorTime(cal1));
        netcdfComplexType.setExternalForecastTime(externalForecastTimeDateTime);

        DateTimeComplexType startTimeDateTime = new DateTimeComplexType();
        cal1.setTimeInMillis(period.getStartTime());
        startTimeDateTime.setDate(ArchiveCastorUtils.getCastorDate(cal1));
        startTimeDateTime.setTime(ArchiveCastorUtils.getCastorTime(cal1));

        netcdfComplexType.setStartTime(startTimeDateTime);

        DateTimeComplexType endTimeDateTime = new DateTimeComplexType();
        cal1.setTimeInMillis(period.getEndTime());
        endTimeDateTime.setDate(ArchiveCastorUtils.getCastorDate(cal1));
        endTimeDateTime.setTime(ArchiveCastorUtils.getCastorTime(cal1));

        netcdfComplexType.setEndTime(endTimeDateTime);
        netcdfComplexType.setRelativeFilePath(url);

        for (int i = 0; i < contents.size(); i++)
        {
            Header header = contents.get(i);
            netcdfComplexType.addHeader(header.createComplexType());
        }

        netcdfComplexType.setStatistics(timeSeriesStatistics == null ? null : timeSeriesStatistics.createComplexType());
        return netcdfComplexType;
    }

    /**
     * Opens dataSetFolder/url with NetCDF-Java and splits its global "keywords" attribute on
     * commas without trimming, so "rain, flood" yields "rain" and " flood". A missing file or
     * missing attribute gives an empty array, and an IOException is swallowed, returning what was
     * collected so far.
     */
    public String[] getNetcdfKeywordsFromFile(String dataSetFolder)
    {
        File netcdfFileToExport = new File(dataSetFolder, url);
        if (!netcdfFileToExport.exists()) return Clasz.strings.emptyArray();
        List<String> netcdfKeywordsFromFile = new ArrayList<String>();
        // try-with-resources closes the NetCDF file on every exit path.
        try (NetcdfFile netcdfFile = NetcdfFile.open(netcdfFileToExport.getAbsolutePath()))
        {
            Attribute attr = netcdfFile.findGlobalAttribute("keywords");
            if (attr != null)
            {
                String[] split = attr.getStringValue().split(",");
                netcdfKeywordsFromFile.addAll(Arrays.asList(split));
            }

        }
        catch (IOException ioe)
        {}
        return netcdfKeywordsFromFile.toArray(new String[netcdfKeywordsFromFile.size()]);
    }
    
    /**
     * Reads the four geospatial_lat/lon min/max global attributes into a box given as origin plus
     * width and height; e.g. lon 4 to 6 and lat 51 to 53 give BoundingBox(4, 51, 2, 2). Returns
     * null for a missing file, a missing attribute, a NaN value or an IOException.
     */
    public BoundingBox getSpatialExtentFromFile(String dataSetFolder)
    {
        File netcdfFileToExport = new File(dataSetFolder, url);
        if (!netcdfFileToExport.exists()) return null;
        BoundingBox boundingBoxFromFile = null;
        try (NetcdfFile netcdfFile = NetcdfFile.open(netcdfFileToExport.getAbsolutePath()))
        {
            Attribute lonMinAttr = netcdfFile.findGlobalAttribute("geospatial_lon_min");
            // Returning inside the try block still closes the file through try-with-resources.
            if (lonMinAttr == null) return null;
            Attribute latMinAttr = netcdfFile.findGlobalAttribute("geospatial_lat_min");
            if (latMinAttr == null) return null;
            Attribute lonMaxAttr = netcdfFile.findGlobalAttribute("geospatial_lon_max");
            if (lonMaxAttr == null) return null;
            Attribute latMaxAttr = netcdfFile.findGlobalAttribute("geospatial_lat_max");
            if (latMaxAttr == null)return null;
            double minX = Double.parseDouble(lonMinAttr.getStringValue());
            double minY = Double.parseDouble(latMinAttr.getStringValue());
            double maxX = Double.parseDouble(lonMaxAttr.getStringValue());
            double maxY = Double.parseDouble(latMaxAttr.getStringValue());
            // A NaN value in any of the four bounds leaves the result null.
            if(!Double.isNaN(minX) && !Double.isNaN(minY) && !Double.isNaN(maxX) && !Double.isNaN(maxY))
                boundingBoxFromFile = new BoundingBox(minX, minY, maxX - minX, maxY - minY);
     
        }
        catch (IOException ioe)
        {}
        return boundingBoxFromFile;
    }
}
