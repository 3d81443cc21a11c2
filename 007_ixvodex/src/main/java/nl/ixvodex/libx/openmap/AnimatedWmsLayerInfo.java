/*
 * Describes how to request one animated WMS layer at a chosen time, and turns a time into the tile
 * factory settings that a TileServerLayer is reinitialized with. getTimes derives the animation
 * times around a reference time from the relative period and the time step, and the static
 * getTimes merges those of several layers into one sorted array. updateLayer builds the request
 * parameters, sending the time either as a formatted date-time or as an index into the times for
 * the current time, then inits the layer and makes it visible.
 */
package nl.ixvodex.libx.openmap;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.FastDateFormat;
import nl.ixvodex.util.LongArrayUtils;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.RelativePeriod;
import nl.ixvodex.util.TimeSet;
import nl.ixvodex.util.timeseries.TimeStep;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * <p>
 * Information about the times of an animated WMS layer, used to update a TileServerLayer for a given time.
 * </p>
 *
 */
public class AnimatedWmsLayerInfo {
    public static final Clasz<AnimatedWmsLayerInfo> clasz = Clasz.get(AnimatedWmsLayerInfo.class);
    private final static Logger log = LogManager.getLogger();

    private final String baseUrl;
    private final String version;
    private final String timeParameterName; // time elementName of the time parameter in getMap call (e.g. time or j)
    private final int indexOffset; // used to calculate index from time: 'index = indexOffset + index in times from timeSet
    private final FastDateFormat dateTimeFormat; // !=null if time parameter is dateTime
    private final RelativePeriod relativePeriod; // rule used to obtain get period of times
    private final TimeStep timeStep; // time resolution e.g. every hour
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
        Map<String, String> vendorParameters,
        String format,
        boolean toolTipAvailable,
        String user,
        String password)
    {
        // Only these two are checked; getTimes also dereferences relativePeriod and timeStep, so
        // the index path needs them too.
        if(baseUrl == null) throw new IllegalArgumentException("baseUrl == null");
        if(timeParameterName == null) throw new IllegalArgumentException("timeParameterName == null");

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

    /**
     * A bound that is not on the step is moved to timeStep.previousTime, so both ends lie on the
     * step before the array of step times is created from them.
     */
    public long[] getTimes(long time) {
        Period period = relativePeriod.getPeriod(time);
        long startTime = period.getStartTime();
        long endTime = period.getEndTime();
        if(!timeStep.isValidTime(startTime)) startTime = timeStep.previousTime(startTime);
        if(!timeStep.isValidTime(endTime)) endTime = timeStep.previousTime(endTime);
        return timeStep.createTimesArray(new Period(startTime, endTime));
    }


    private WmsTileFactoryInfo createTileFactoryInfo(long time, long currentTime) {
        HashMap<String, String> parameters = new HashMap<>();
        // Vendor parameters are copied first, so the time parameter put below replaces a vendor
        // entry of the same name.
        if(vendorParameters != null) parameters.putAll(vendorParameters);

        if(dateTimeFormat != null) {
            parameters.put(timeParameterName, dateTimeFormat.format(time));
        }
        else {
            // The index is the position of time in the times for currentTime plus indexOffset:
            // with indexOffset 1 and time at position 2, the parameter becomes "3". The times are
            // recomputed on every call.
            long[] times = getTimes(currentTime);
            int index = indexOffset + LongArrayUtils.indexOf(times, time);
            parameters.put(timeParameterName, Integer.toString(index));
        }
        return new WmsTileFactoryInfo(baseUrl, version, user, password, layerNames, format, transparent, toolTipAvailable, parameters);
    }


    public static long[] getTimes(AnimatedWmsLayerInfo[] infos, long currentTime, long[] times) {
        // With no layers the given array is returned as it is, neither sorted nor merged;
        // otherwise it goes into a TimeSet with every layer's times and comes back as its sorted
        // array.
        if(infos.length == 0) return times;

        TimeSet timeSet = new TimeSet(16);
        for(long time : times) timeSet.add(time);

        for(AnimatedWmsLayerInfo info : infos) {
            long[] infoTimes  = info.getTimes(currentTime);
            for(long infoTime : infoTimes) timeSet.add(infoTime);
        }
        return timeSet.toSortedArray();
    }

    /**
     * Updates the data in the given layer for a time.
     * @param time the time to update data for
     */
    public void updateLayer(TileServerLayer layer, final long time, long currentTime) {
        // The settings are built before the layer is touched; an IOException from init is only
        // logged, and the layer is then not made visible.
        WmsTileFactoryInfo tileFactoryInfo = createTileFactoryInfo(time, currentTime);
        try {
            layer.init(tileFactoryInfo, baseUrl, transparent, null, 16);
            layer.setVisible(true);
        }
        catch(IOException e) {
            log.error(e.getMessage(), e);
        }
    }
}
