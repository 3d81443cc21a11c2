/*
 * Receives parsed import content through setter calls (times and ranges, flags, flag sources,
 * modifier periods) and keeps it as current state that later steps turn into time series, samples
 * and modifiers. Imported values sit in per-series containers; postProcessTimeSeries trims each
 * container's array, applies a configured external forecast time and merges the result into the
 * output arrays per target header. For modifiers, descriptors are stored once per shared
 * descriptor object, modifiers are built from the container arrays, and groups that need a
 * placeholder are collected per descriptor. writeMods relies on that collection already holding
 * its descriptor and removes the groups it writes, and writePlaceHolderModifiers writes a
 * one-value missing placeholder for every group left over. Samples are handled one at a time:
 * flushSample keeps, updates or rolls back the current one.
 */
package nl.ixvodex.fews.system.data.timeseries;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;

import nl.ixvodex.fews.system.data.DataStore;
import nl.ixvodex.fews.system.data.DataStoreException;
import nl.ixvodex.fews.system.data.config.region.ModuleInstanceDescriptor;
import nl.ixvodex.fews.system.data.config.region.RegionConfig;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesSets;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesValueType;
import nl.ixvodex.fews.system.data.runs.EnsembleMember;
import nl.ixvodex.fews.system.data.runs.ModifierDescriptor;
import nl.ixvodex.fews.system.data.runs.Sample;
import nl.ixvodex.fews.system.data.runs.TimeSeriesBlob;
import nl.ixvodex.fews.system.data.runs.TimeSeriesBlobs;
import nl.ixvodex.fews.system.data.runs.TimeSeriesGroup;
import nl.ixvodex.util.CompoundKey;
import nl.ixvodex.util.ExceptionUtils;
import nl.ixvodex.util.FastGregorianCalendar;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.Properties;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.timeseries.DeprecatedContentHandlerWithModifiers;
import nl.ixvodex.util.timeseries.Flag;
import nl.ixvodex.util.timeseries.IrregularTimeStep;
import nl.ixvodex.util.timeseries.TimeSeriesArray;
import nl.ixvodex.util.timeseries.TimeSeriesArrays;
import nl.ixvodex.util.timeseries.TimeSeriesHeader;
import nl.ixvodex.util.timeseries.TimeSeriesUtils;
import nl.ixvodex.util.timeseries.TimeStep;
import nl.ixvodex.util.timeseries.TimeStepUtils;
import nl.ixvodex.util.timeseries.TimeValueTimeSeriesModifier;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Every setter overwrites one part of the current state, so values that arrive later are read
 * against whatever was set most recently.
 */
public class TimeSeriesImportContentHandler implements DeprecatedContentHandlerWithModifiers {
    private static final Logger log = LogManager.getLogger();

    private final DataStore dataStore;
    private final TimeSeriesView timeSeriesView;
    /**
     * Stays NONE unless replaced; postProcessTimeSeries applies its result only when it is not
     * Long.MIN_VALUE.
     */
    private ExternalForecastTimeFunction externalForecastTimeFunction = ExternalForecastTimeFunction.NONE;

    /**
     * Null until the field-based setTime first runs, after which it is handed back to
     * FastGregorianCalendar.getInstance on each call for reuse.
     */
    private FastGregorianCalendar calendar = null;

    /**
     * Null when no container's modifier type enables only the last created modifier; otherwise
     * maps each stored descriptor to the (time series group, module instance id) pairs still
     * without a modifier, which writeMods shrinks and writePlaceHolderModifiers fills.
     */
    private Map<ModifierDescriptor,Set<CompoundKey<TimeSeriesGroup,String>>> modifierPlaceHolderTimeSeriesGroups = null; // per modifier

    /**
     * Containers are dropped through their iterator when a modifier cannot be built or a
     * descriptor cannot be stored, so later passes skip them.
     */
    private final List<Container> containers = new LinkedList<Container>();

    /**
     * The long-based time setters never store Long.MAX_VALUE; they turn it into Long.MIN_VALUE.
     */
    private long currentExternalTime = Long.MAX_VALUE;
    private long currentStartTime = Long.MAX_VALUE;
    private long currentEndTime = Long.MAX_VALUE;

    /**
     * Holds samples that already existed and were not rejected; flushSample appends to it.
     */
    private final List<Sample> overwrittenSamples = new ArrayList<>();
    private Sample currentSample = Sample.NONE;
    /**
     * Tells flushSample whether this import created the current sample, which decides between
     * rolling it back and recording it as overwritten.
     */
    private boolean currentSampleNewlyCreated = false;
    private Properties currentSampleProperties = Properties.NONE;
    // external sample identification
    private Set<String> rejectedExternalSampleIds = null;

    /**
     * Modifier period defaults are open ended; the setters reject Long.MIN_VALUE and clear
     * modifierDescriptor when they change a value.
     */
    private long modifierValidTime = Long.MAX_VALUE;
    private long modifierStartTime = Long.MIN_VALUE;
    private long modifierEndTime = Long.MAX_VALUE;
    private ModifierDescriptor modifierDescriptor = null;

    private Flag currentExternalFlag = null;
    /**
     * -1 marks that no integer flag is set; only one of the three flag forms is held at a time.
     */
    private int currentExternalIntFlag = -1;
    private String currentExternalStringFlag = null;

    private String currentFlagSource = null;
    private int currentColumnFlagSourceCount = 0;

    private final RegionConfig regionConfig;

    // import implementation

    private void flushSample() {
        // The current sample and its properties are taken and reset before any check, so even a
        // rejected or unchanged sample is cleared and the next call returns at once.
        Sample sample = currentSample;
        if (sample==Sample.NONE) return;
        Properties sampleProperties = currentSampleProperties;
        currentSample = Sample.NONE;
        currentSampleProperties = Properties.NONE;
        // A rejected sample that this import created is rolled back, while a rejected existing
        // sample is left as is and not recorded as overwritten.
        if (rejectedExternalSampleIds!=null && rejectedExternalSampleIds.contains(sample.getExternalSampleId())) {
            if (currentSampleNewlyCreated) undoSample(sample);
            return;
        }
        if (!currentSampleNewlyCreated) overwrittenSamples.add(sample);
        // The store is updated only when the properties differ; identical properties cause no
        // update call.
        if (sample.getProperties().equals(sampleProperties)) return;
        dataStore.getRuns().getSamples().updateProperties(timeSeriesView.getCreatorSystemActivityDescriptor(), sample, sampleProperties);
    }

    /**
     * Takes the sample's value out of every sample-valued container at the same location, matched
     * by the sample's time, then deletes the sample from the store if it was never saved.
     */
    private void undoSample(Sample sample) {
        for (Container container : containers) {
            if (container.fewsHeader.getTimeSeriesSet().getValueType()!= TimeSeriesValueType.SAMPLE) continue;
            if (!TextUtils.equals(container.fewsHeader.getLocationId(), sample.getLocationId())) continue;
            TimeSeriesArray array = container.array;
            if (array==null) continue;
            // Sample series use the irregular time step, so indexOfTime either finds the exact
            // time or returns -1, and -1 skips that container.
            assert array.getTimeStep()==IrregularTimeStep.INSTANCE;
            int i = array.indexOfTime(sample.getTime());
            if (i==-1) continue;
            array.remove(i);
        }
        try {
            if (!sample.isSaved()) dataStore.getRuns().getSamples().deleteUnsaved(sample);
        } catch (DataStoreException e) {
            // The checked store exception is rethrown unchecked, so it passes through flushSample
            // to its caller.
            throw new RuntimeException(e);
        }
    }

    private void createModifiers() {
        // Iterator removal lets a container whose modifier fails to build be dropped mid-loop; the
        // error is logged and the remaining containers are still processed.
        for (Iterator<Container> it = containers.iterator(); it.hasNext();) {
            Container c = it.next();
            if (c.modifierDescriptor == null) {
                continue;
            }
            try {
                c.modifier = createModifier(c.array);
                // The descriptor's enabled period is combined by join with the modifier's own
                // period; writePlaceHolderModifiers later places its missing value at the start of
                // this period.
                c.modifierDescriptor.setEnabledPeriod(c.modifier.getPeriod().join(c.modifierDescriptor.getEnabledPeriod()));
            } catch (Exception e) {
                log.error("Error while creating modifier for " + c.modifierDescriptor.getModType(), e);
                it.remove();
            }
        }
    }

    private void detectAllModifierPlaceHolderTimeSeriesGroups() {
        // Reset to null first, so the map stays null when no container qualifies and
        // writePlaceHolderModifiers then does nothing.
        this.modifierPlaceHolderTimeSeriesGroups = null;
        for (Container container : containers) {
            assert container.closed;
            if (container.modifierDescriptor == null) {
                continue;
            }
            assert !container.modifierDescriptor.isTemplate();
            if (!regionConfig.getModifierTypes().onlyLastCreatedModifierShouldBeEnabled(container.modifierDescriptor.getModType())) {
                continue;
            }
            if (this.modifierPlaceHolderTimeSeriesGroups==null) this.modifierPlaceHolderTimeSeriesGroups = new HashMap<>();
            Set<CompoundKey<TimeSeriesGroup,String>> set = this.modifierPlaceHolderTimeSeriesGroups.get(container.modifierDescriptor);
            // A set already present for the descriptor is reused, so containers sharing one
            // descriptor collect their groups into a single set.
            if (set==null) set = new HashSet<>(16);
            try {
                SegmentNode[] nodes = getModifierSegmentNodes(container.externalHeader);
                TimeSeriesSets timeSeriesSets = resolveModifierTimeSeriesSets(nodes, container.modifierDescriptor.getModType());
                // Only time series sets for this container's location are kept, so each container
                // registers groups of its own location.
                timeSeriesSets = filterForLocationId(container.fewsHeader.getLocation(), timeSeriesSets);
                FewsTimeSeriesHeaders headers = timeSeriesView.createTimeSeriesHeaders(timeSeriesSets);
                for (int i = 0, n = headers.size(); i < n; i++) {
                    FewsTimeSeriesHeader header = headers.get(i);
                    set.add(new CompoundKey<TimeSeriesGroup, String>(header.getTimeSeriesGroup(), header.getModuleInstanceId()));
                }
            } catch (Exception e) {
                // On failure the set, possibly empty or partial, is still put below, so writeMods
                // still finds an entry for this descriptor.
                log.error("Can not resolve time series sets", e);
            }
            this.modifierPlaceHolderTimeSeriesGroups.put(container.modifierDescriptor, set);
        }
    }

    private void addModifierDescriptors() {
        // An identity map: containers holding the very same descriptor object share one stored
        // descriptor, while equal but distinct objects are each stored on their own.
        IdentityHashMap<ModifierDescriptor,ModifierDescriptor> descriptors = new IdentityHashMap<>(16);
        for (Iterator<Container> it = containers.iterator(); it.hasNext();) {
            Container c = it.next();
            assert c.closed;
            if (c.modifierDescriptor==null) continue;
            ModifierDescriptor descriptor = descriptors.get(c.modifierDescriptor);
            if (descriptor != null) {
                c.modifierDescriptor = descriptor;
            } else {
                try {
                    // The stored descriptor replaces the container's, so later steps and the
                    // placeholder map use the stored object.
                    ModifierDescriptor addedDescriptor = dataStore.getRuns().getModifierDescriptors().add(timeSeriesView.getCreatorSystemActivityDescriptor(), 5, c.modifierDescriptor, timeSeriesView.getDefaultExpiryTimeSpanMillis());
                    descriptors.put(c.modifierDescriptor, addedDescriptor);
                    c.modifierDescriptor = addedDescriptor;
                } catch (DataStoreException e) {
                    log.error("Error while creating modifier descriptor for " + c.modifierDescriptor.getModType(), e);
                    // Nothing is put in the map on failure, so another container holding the same
                    // descriptor object tries to store it again.
                    it.remove();
                }
            }
        }
    }

    private void writeMods(Container container) throws Exception {
        if (container.array != null) {
            // An index of 1 or more cuts off the values before that time, keeping the period from
            // its time to the end time; 0 or -1 leaves the array whole. E.g. index 3 keeps the
            // values from the fourth time onward.
            int flatTailIndex = container.array.indexOfNonCompletedMissing(0);
            if (flatTailIndex >= 1) container.array.remainPeriod(new Period(container.array.getTime(flatTailIndex), container.array.getEndTime()));
        }
        assert container.modifier != null;
        assert !container.modifierDescriptor.isTemplate();
        TimeSeriesGroup.TimeSeriesGroupFilter filter = new TimeSeriesGroup.TimeSeriesGroupFilter();
        // groups still waiting for a place holder modifier of this descriptor
        Set<CompoundKey<TimeSeriesGroup,String>> placeHolders;
        // For types where only the last created modifier is enabled, the descriptor's entry must
        // already be in the map from detectAllModifierPlaceHolderTimeSeriesGroups; other types
        // skip placeholder bookkeeping.
        if (regionConfig.getModifierTypes().onlyLastCreatedModifierShouldBeEnabled(container.modifierDescriptor.getModType())) {
            placeHolders = modifierPlaceHolderTimeSeriesGroups.get(container.modifierDescriptor);
            assert placeHolders != null;
        } else {
            placeHolders = null;
        }
        TimeSeriesBlobs timeSeriesBlobs = dataStore.getRuns().getTimeSeriesBlobs();
        for (int i = 0, n = container.fewsHeaders.size(); i < n; i++) {
            FewsTimeSeriesHeader fewsHeader = container.fewsHeaders.get(i);
            // Target headers whose qualifiers do not match the external header get no modifier.
            if (!verifyQualifier(container.externalHeader, fewsHeader)) continue;
            TimeSeriesGroup timeSeriesGroup = fewsHeader.getTimeSeriesGroup();
            if (placeHolders != null) {
                // A group that gets a real modifier needs no placeholder, so it is taken out of
                // the set that writePlaceHolderModifiers works through.
                boolean removed = placeHolders.remove(new CompoundKey<TimeSeriesGroup, String>(timeSeriesGroup, fewsHeader.getModuleInstanceId()));
                assert removed;
            }
            // The modifier group copies the series group's filter but is marked non-ensemble and
            // modifier, then is found or created by getNewOrExistingTimeSeriesGroup.
            filter.apply(timeSeriesGroup);
            filter.setEnsemble(false);
            filter.setModifier(true);
            TimeSeriesGroup modifierGroup = timeSeriesBlobs.getTimeSeriesGroups().getNewOrExistingTimeSeriesGroup(filter);
            TimeSeriesBlob blob = timeSeriesBlobs.addModifier(container.modifierDescriptor, modifierGroup, fewsHeader.getModuleInstanceDescriptor(), EnsembleMember.MAIN, container.modifier);
            // The blob returned by addModifier is released at once, since this method keeps no
            // reference to it.
            timeSeriesBlobs.decrementReferenceCounter(new TimeSeriesBlob[]{blob});
        }
    }

    private void writePlaceHolderModifiers() {
        // Returns at once when no modifier types are configured or no placeholder groups were
        // detected.
        if (regionConfig.getModifierTypes().getAllModifiers().length == 0) return;
        if (modifierPlaceHolderTimeSeriesGroups == null) return;
        if (modifierPlaceHolderTimeSeriesGroups.isEmpty()) return;
        TimeSeriesBlobs timeSeriesBlobs = dataStore.getRuns().getTimeSeriesBlobs();
        TimeSeriesGroup.TimeSeriesGroupFilter filter = new TimeSeriesGroup.TimeSeriesGroupFilter();
        for (Map.Entry<ModifierDescriptor,Set<CompoundKey<TimeSeriesGroup,String>>> entry : modifierPlaceHolderTimeSeriesGroups.entrySet()) {
            ModifierDescriptor descriptor = entry.getKey();
            assert !descriptor.isTemplate();
            if (!regionConfig.getModifierTypes().onlyLastCreatedModifierShouldBeEnabled(descriptor.getModType())) continue;
            Set<CompoundKey<TimeSeriesGroup,String>> placeHolders = modifierPlaceHolderTimeSeriesGroups.get(descriptor);
            assert placeHolders != null;
            if (placeHolders.isEmpty()) continue;
            for (CompoundKey<TimeSeriesGroup,String> key : placeHolders) {
                TimeSeriesGroup timeSeriesGroup = (TimeSeriesGroup) key.getKey0();
                String moduleInstanceId = (String) key.getKey1();
                // a single missing value at the start of the enabled period acts as place holder
                TimeStep timeStep = TimeStepUtils.decode(timeSeriesGroup.getEncodedTimeStep());
                TimeSeriesArray array = new TimeSeriesArray(TimeSeriesHeader.NONE, timeStep);
                // nearestTime aligns the enabled period start to the group's time step, and the
                // missing value sits at that aligned time.
                array.putMissingValue(timeStep.nearestTime(descriptor.getEnabledPeriod().getStartTime()));
                TimeValueTimeSeriesModifier modifier = new TimeValueTimeSeriesModifier(array);
                filter.apply(timeSeriesGroup);
                filter.setEnsemble(false);
                filter.setModifier(true);
                TimeSeriesGroup modifierGroup = timeSeriesBlobs.getTimeSeriesGroups().getNewOrExistingTimeSeriesGroup(filter);
                try {
                    // A null module instance id maps to ModuleInstanceDescriptor.NONE.
                    ModuleInstanceDescriptor moduleInstanceDescriptor = moduleInstanceId == null ? ModuleInstanceDescriptor.NONE : regionConfig.getModuleInstanceDescriptors().get(moduleInstanceId);
                    TimeSeriesBlob blob = timeSeriesBlobs.addModifier(descriptor, modifierGroup, moduleInstanceDescriptor, EnsembleMember.MAIN, modifier);
                    timeSeriesBlobs.decrementReferenceCounter(new TimeSeriesBlob[]{blob});
                } catch (DataStoreException e) {
                    // A store failure is logged and the loop goes on with the next group, so one
                    // failure does not stop the rest.
                    log.error(e.getMessage(), e);
                }
            }
        }
    }

    /**
     * Matches when the target header has no qualifiers, or when any external qualifier id equals
     * any target qualifier id. E.g. external {a, b} with target {b} matches; external {} with
     * target {b} does not.
     */
    private static boolean verifyQualifier(TimeSeriesHeader externalHeader, TimeSeriesHeader fewsHeader) {
        if (fewsHeader.getQualifierCount() == 0) return true;
        for (int i = 0; i < externalHeader.getQualifierCount(); i++) {
            String qualifierId = externalHeader.getQualifierId(i);
            for (int j = 0; j < fewsHeader.getQualifierCount(); j++) if (qualifierId.equals(fewsHeader.getQualifierId(j))) return true;
        }
        return false;
    }

    private void postProcessTimeSeries(Container container, TimeSeriesArrays timeSeriesArrays) {
        // A container without an array adds nothing.
        if (container.array==null) return;

        int flatTailIndex = container.array.indexOfNonCompletedMissing(0);
        // let the array start at the first non-completed missing value
        if (flatTailIndex >= 1) container.array.remainPeriod(new Period(container.array.getTime(flatTailIndex),container.array.getEndTime()));

        // The configured function picks the forecast time from the header and the array start;
        // Long.MIN_VALUE from it keeps the array's current forecast time.
        if (!container.array.isEmpty() && container.fewsHeader.getTimeSeriesType().hasExternalForecastTime()) {
            long forecastTime = externalForecastTimeFunction.getExternalForecastTime(container.fewsHeader, container.array.getStartTime());
            if (forecastTime != Long.MIN_VALUE) {
                container.array.setForecastTime(forecastTime);

                if (log.isDebugEnabled() && container.externalHeader.getForecastTime() != Long.MIN_VALUE
                        && container.externalHeader.getForecastTime() != forecastTime) {
                    log.debug("Overrule imported external forecast time " + new Date(container.externalHeader.getForecastTime()) + " overruled with configured forecast time shift " + new Date(forecastTime));
                }
            }
        }

        for (int i = 0, n = container.fewsHeaders.size(); i < n; i++) {
            FewsTimeSeriesHeader fewsHeader = container.fewsHeaders.get(i);

            TimeSeriesArray array;
            // Without a temporary time step the container's array serves every header as is; with
            // one, each header gets its own copy mapped to its time step, and a mapping failure
            // skips only that header.
            if (container.temporaryTimeStep == null) {
                array = container.array;
            } else {
                // if external time step unequals import time step, then apply time tolerance
                try {
                    array = TimeSeriesUtils.mapToNearestTime(container.array, fewsHeader, fewsHeader.getTimeStep());
                    if (log.isDebugEnabled() && container.array.size() != array.size()) {
                        log.debug("Multiple times within time tolerance are mapped to single time, only closest are accepted "+fewsHeader);
                    }
                } catch (Exception e) {
                    log.error("Failed to apply time tolerance " + fewsHeader + " " + ExceptionUtils.getMessage(e), e);
                    continue;
                }
            }
            // An array carrying another header is cloned under this header, so each target header
            // gets an array that carries its own header.
            if (array.getHeader() != fewsHeader) array = array.clone(fewsHeader);
            // Series with an external forecast time type but no external forecast time on the
            // header are always added as separate arrays; all others merge into an existing array
            // for the same header.
            if (fewsHeader.getTimeSeriesType().hasExternalForecastTime() && fewsHeader.getExternalForecastTime()==Long.MIN_VALUE) {
                timeSeriesArrays.add(array);
            } else {
                TimeSeriesArray existingArray = timeSeriesArrays.get(fewsHeader);
                if (existingArray==null) {
                    timeSeriesArrays.add(array);
                } else if (existingArray.getRequiredGeometry()!=null && !existingArray.getRequiredGeometry().equals(array.getRequiredGeometry())) {
                    timeSeriesArrays.add(array);
                } else {
                    // On merge the smaller marshall value resolution of the two is kept, then
                    // every value of the new array is put into the existing one.
                    existingArray.setMarshallValueResolution(Math.min(existingArray.getMarshallValueResolution(), array.getMarshallValueResolution()));
                    existingArray.putAll(array);
                }
            }
        }
    }

    // ImportContentHandler implementation

    @Override
    public void setTime(long time) {
        // A plain time clears the range, and Long.MAX_VALUE is stored as Long.MIN_VALUE.
        currentStartTime = Long.MIN_VALUE;
        currentEndTime = Long.MIN_VALUE;
        if (time==Long.MAX_VALUE) time = Long.MIN_VALUE;
        currentExternalTime = time;
    }

    @Override
    public void setTimeAndRange(long time, long startTime, long endTime) {
        // Each of the three values is mapped from Long.MAX_VALUE to Long.MIN_VALUE on its own.
        if (time==Long.MAX_VALUE) time = Long.MIN_VALUE;
        if (startTime==Long.MAX_VALUE) startTime = Long.MIN_VALUE;
        if (endTime==Long.MAX_VALUE) endTime = Long.MIN_VALUE;
        currentExternalTime  = time;
        currentStartTime = startTime;
        currentEndTime = endTime;
    }

    @Override
    public void setTime(TimeZone timeZone, int year, int month, int day,
                        int hour, int minute, int second, int millisecond) {
        if (timeZone==null) throw new IllegalArgumentException("timeZone == null");
        // Non-lenient mode makes out-of-range fields fail in getTimeInMillis instead of rolling
        // over, e.g. day 31 in month 4.
        calendar = FastGregorianCalendar.getInstance(timeZone, Locale.US, calendar);
        calendar.setLenient(false);
        // month arrives 1-based, so month 1 becomes Calendar's 0-based January.
        calendar.set(year, month-1, day, hour, minute, second);
        calendar.set(Calendar.MILLISECOND, millisecond);
        try {
            // The range is cleared before the conversion, so it stays cleared even when the date
            // is invalid.
            currentStartTime = Long.MIN_VALUE;
            currentEndTime = Long.MIN_VALUE;
            currentExternalTime = calendar.getTimeInMillis();
        } catch (Exception e) {
            logWarn("Not a valid date time "+year+"/"+month+"/"+day+" "+
                    TextUtils.padLeft(TextUtils.toString(hour), 2, '0')+":"+
                    TextUtils.padLeft(TextUtils.toString(minute), 2, '0')+":"+
                    TextUtils.padLeft(TextUtils.toString(second), 2, '0')+"."+
                    TextUtils.padLeft(TextUtils.toString(millisecond), 3, '0'));
            // An invalid date leaves Long.MIN_VALUE as the external time.
            currentExternalTime = Long.MIN_VALUE;
        }
    }

    @Override
    public void setTime(TimeZone timeZone, String date, String time) {
        currentExternalTime = parseTime(timeZone, date, time);
    }

    @Override
    public void setTimeAndRange(TimeZone timeZone, String date, String time, String startTime, String endTime) {
        currentExternalTime = parseTime(timeZone, date, time);
        // Start and end times are parsed with the same date as the main time.
        currentStartTime = parseTime(timeZone, date, startTime);
        currentEndTime = parseTime(timeZone, date, endTime);
    }

    @Override
    public void setTime(TimeZone timeZone, String startDate, String startTime, String endDate, String endTime) {
        // Only the external time is set here; the range keeps its previous values.
        currentExternalTime = parseTime(timeZone, startDate, startTime, endDate, endTime);
    }

    public void setModifierValidTime(long time) {
        // Long.MIN_VALUE is refused, so it can never be stored as a modifier time.
        if (time==Long.MIN_VALUE) throw new IllegalArgumentException("time == Long.MIN_VALUE");
        if (modifierValidTime == time) return;
        modifierValidTime = time;
        // A changed time drops the current descriptor, while the same value returns early and
        // keeps it.
        modifierDescriptor = null;
    }

    public void setModifierStartTime(long time) {
        if (time==Long.MIN_VALUE) throw new IllegalArgumentException("time == Long.MIN_VALUE");
        modifierStartTime = time;
        // Unlike the valid and end time setters, this drops the descriptor even when the start
        // time is unchanged.
        modifierDescriptor = null;
    }

    public void setModifierEndTime(long time) {
        if (time==Long.MIN_VALUE) throw new IllegalArgumentException("time == Long.MIN_VALUE");
        if (modifierEndTime == time) return;
        modifierEndTime = time;
        modifierDescriptor = null;
    }

    @Override
    public void setFlag(int flag) {
        // Each flag setter keeps one form and clears the other two, with -1 as the empty integer
        // flag.
        currentExternalFlag = null;
        currentExternalIntFlag = flag;
        currentExternalStringFlag = null;
    }

    @Override
    public void setFlag(String flag) {
        currentExternalFlag = null;
        currentExternalIntFlag = -1;
        currentExternalStringFlag = flag;
    }

    @Override
    public void setFlag(Flag flag) {
        // For the two original-only flags, flush runs before the new flag is stored, so it still
        // runs while the previous flag is current.
        if (flag==Flag.SET_FLAG_ONLY_TO_ORIGINAL_RELIABLE || flag==Flag.SET_FLAG_ONLY_TO_ORIGINAL_UNRELIABLE) flush();
        currentExternalFlag = flag;
        currentExternalIntFlag = -1;
        currentExternalStringFlag = null;
    }

    @Override
    public void setFlagSource(String flagSourceId) {
        this.currentFlagSource = flagSourceId;
    }

    @Override
    public void clearFlagSourceColumns() {
        // Only the counter is reset; the current flag source itself is kept.
        this.currentColumnFlagSourceCount = 0;
    }

}
