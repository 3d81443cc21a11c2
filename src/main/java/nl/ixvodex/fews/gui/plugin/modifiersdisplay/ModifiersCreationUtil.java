package nl.ixvodex.fews.gui.plugin.modifiersdisplay;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;

import nl.ixvodex.fews.system.data.DataStore;
import nl.ixvodex.fews.system.data.DataStoreException;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesSet;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesSets;
import nl.ixvodex.fews.system.data.runs.ModifierDescriptor;
import nl.ixvodex.fews.system.data.runs.SystemActivityDescriptor;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptor;
import nl.ixvodex.fews.system.data.runs.TimeSeriesBlobs;
import nl.ixvodex.fews.system.data.timeseries.FewsTimeSeriesHeader;
import nl.ixvodex.fews.system.data.timeseries.FewsTimeSeriesHeaders;
import nl.ixvodex.fews.system.data.timeseries.TimeSeriesView;
import nl.ixvodex.fews.util.modifiers.ModifierEditorType;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.RelativePeriod;
import nl.ixvodex.util.timeseries.ConstantValueTimeSeriesModifier;
import nl.ixvodex.util.timeseries.Quality;
import nl.ixvodex.util.timeseries.QualityTimeSeriesModifier;
import nl.ixvodex.util.timeseries.TimeSeriesArray;
import nl.ixvodex.util.timeseries.TimeSeriesArrays;
import nl.ixvodex.util.timeseries.TimeSeriesHeader;
import nl.ixvodex.util.timeseries.TimeSeriesModifier;
import nl.ixvodex.util.timeseries.TimeSeriesUtils;
import nl.ixvodex.util.timeseries.TimeValueTimeSeriesModifier;
import nl.ixvodex.util.timeseries.TransformationTimeSeriesModifier;

import org.apache.log4j.Logger;

/**
 * Static helpers that turn time series edited in the display into stored modifiers.
 */
public class ModifiersCreationUtil {

    private static final Logger log = Logger.getLogger(ModifiersCreationUtil.class.getName());


    /*
     * Retrieves the arrays for the modified timeseries from the timezero
     * @param the viewperiod. The numericRelativePeriod must be relative to the timezero, the beginRelativePeriod refers to the timezero
     * @return the time series arrays
     */
    public static TimeSeriesArrays getTimeSeriesArrays(SystemActivityDescriptor systemActivityDescriptor, DataStore dataStore,
                                                        long timeZero, RelativePeriod viewPeriod, TimeSeriesSets timeSeriesSets)
    throws DataStoreException {
        // create a new timeSeries view to be able to specify the numericRelativePeriod and other view properties
        TimeSeriesView view = dataStore.createTimeSeriesView(systemActivityDescriptor, timeZero);

        // Resolves the relative view period against timeZero. The resulting absolute period is
        // used as both the overruling and the default period.
        Period period = viewPeriod.getPeriod(timeZero);
        view.setOverrulingViewPeriod(period);
        view.setOverruleViewPeriodAlways(true);
        view.setThresholdsVisible(true);
        view.setDisplayUnitsUsed(true); // TODO make this a property in the page template
        view.setExtendIrregularTimeStepPeriod(true); // TODO make this a property in the page template
        // Existing modifiers are hidden in this view. createValuesTimeSeriesModifier compares
        // edits against arrays read here.
        view.setModifiersVisible(false);

        // The extreme value lines should display the range of raw values in the data
        // Make this a property in the page template. The gui config may specify the range of the displayed extreme
        // values in the graph.
        view.setExtremeValuesValidationLimitsVisible(true);

        view.setDefaultViewPeriod(period);
        FewsTimeSeriesHeaders headers = view.createTimeSeriesHeaders(timeSeriesSets);
        // Headers may occur more than once; remove the duplicates so no time series is modified twice
        headers.removeDuplicateTimeSeries();
        return view.read(headers);
    }


    /*
     * @return true if the timeSeries modifier could be added - false otherwise
     */
    public static boolean createTimeSeriesModifier(ModifierDescriptor descriptor,
                                                      TimeSeriesModifier timeSeriesModifier,
                                                     TimeSeriesSets timeSeriesSets, DataStore dataStore) {
        // Add the modifier to the time series blobs
        TimeSeriesBlobs blobs = dataStore.getRuns().getTimeSeriesBlobs();
        try {
            blobs.addModifier(descriptor, TaskRunDescriptor.NONE, timeSeriesSets, timeSeriesModifier, true);
            return true;
        }
        catch (DataStoreException e){
            log.error(e.getMessage(), e);
            return false;
        }
    }


      /**
       * Dispatches on the class of the type's default modifier. Empty input and unknown type names
       * return false. A default modifier that is not a TimeSeriesModifier throws
       * IllegalStateException.
       */
      public static boolean createModifiers(String typeName,
                                          TimeSeriesArrays timeSeriesArrays,
                                          SystemActivityDescriptor systemActivityDescriptor,
                                          DataStore dataStore, long timeZero, RelativePeriod viewPeriod)
    throws DataStoreException {

        if (timeSeriesArrays.size() < 1) {
          return false;  // nothing to do

        } else { // TODO: Check if the selected modifier type is the same for al modified time series ??

            ModifierEditorType type = ModifierEditorType.getByName(typeName);
            if (type == null) {
              log.warn("Unknown modifier type: "+typeName);
              return false;
            }

            // Looking for the type of modifiers
            Object defaultModifierObject  = type.getDefaultModifier();
            if(!(defaultModifierObject instanceof TimeSeriesModifier))
                throw new IllegalStateException("Programming error : defaultModifierObject should be an instance of TimeSeriesModifier !");
            TimeSeriesModifier defaultMod = (TimeSeriesModifier) defaultModifierObject;

            // Both of these default types end up stored as TimeValueTimeSeriesModifier, built from
            // the edited values.
            if (defaultMod instanceof TimeValueTimeSeriesModifier || defaultMod instanceof TransformationTimeSeriesModifier) {
                return createValuesTimeSeriesModifier(systemActivityDescriptor, type, timeSeriesArrays, dataStore, timeZero, viewPeriod);
            }
            else if (defaultMod instanceof ConstantValueTimeSeriesModifier) {
                ConstantValueTimeSeriesModifier mod = (ConstantValueTimeSeriesModifier)defaultMod;
                return createConstantTimeSeriesModifier(systemActivityDescriptor, type, mod.getValue(), timeSeriesArrays, dataStore, timeZero);
            }
            else if (defaultMod instanceof QualityTimeSeriesModifier) {
                QualityTimeSeriesModifier mod = (QualityTimeSeriesModifier)defaultMod;
                return createQualityTimeSeriesModifier(systemActivityDescriptor, type,  mod.getQuality(), timeSeriesArrays, dataStore, timeZero);
            }
            else {
                log.warn("Creating a TimeSeriesModifier in the chart for type" + type.getName() +
                         " and default modifier " + defaultMod.getClass().getName() + " not supported yet !");
                return false;
            }
        }
    }


    /**
     * One descriptor covers all affected sets, and its period is the join of every difference from
     * the originals. Arrays whose header gives no set, or whose original cannot be read, make the
     * result false. The remaining sets still get modifiers.
     */
    private static boolean createValuesTimeSeriesModifier(SystemActivityDescriptor systemActivityDescriptor,
                                                        ModifierEditorType modType, TimeSeriesArrays modifiedTimeSeriesArrays,
                                                        DataStore dataStore, long timeZero, RelativePeriod viewPeriod)
    throws DataStoreException {


        boolean status = true;
        // NEVER marks "nothing changed yet". changedPeriod is replaced only by a join once a
        // difference is found.
        Period changedPeriod = Period.NEVER;
        HashMap<TimeSeriesSet, TimeSeriesArray> modifierSets = new HashMap<TimeSeriesSet, TimeSeriesArray>(modifiedTimeSeriesArrays.size());

        for (int i = 0, n = modifiedTimeSeriesArrays.size(); i < n; i++) {

            // Retrieve original and modified timeseries
            TimeSeriesArray modifiedArray = modifiedTimeSeriesArrays.get(i);
            TimeSeriesHeader header = modifiedArray.getHeader();

            // Determine which TimeSeriesSets are affected by the modification
            TimeSeriesSet res = getUniqueTimeSeriesSet(header);

            // Skips this array but carries on with the others.
            if (res == null) status = false;

            else {
                // Narrows the set to this array's period relative to timeZero. Arrays with
                // different periods therefore give distinct keys.
                RelativePeriod relativePeriod = modifiedArray.getPeriod().toRelativePeriod(timeZero);
                TimeSeriesSet timeSeriesSet = res.createForRelativeViewPeriod(relativePeriod);

                // put returns null only for a set not seen before. Only then is the original read
                // and compared.
                if (modifierSets.put(timeSeriesSet, modifiedArray) == null) {

                    // retrieve original timeseries array
                    // TODO: keep original array in memory ?
                    TimeSeriesArrays originalArrays = getTimeSeriesArrays(systemActivityDescriptor, dataStore, timeZero, viewPeriod, new TimeSeriesSets(timeSeriesSet));
                    if (originalArrays.size() > 1) {
                        log.warn("More original timeseries found for " + ModifiersDisplayUtil.getHeaderInfo(header));
                    }

                    // Determine the changed period
                    if (!originalArrays.isEmpty()) {
                        TimeSeriesArray originalArray = originalArrays.get(0);
                        changedPeriod = changedPeriod.join(TimeSeriesUtils.getChangedPeriod(modifiedArray, originalArray));

                    }
                    else {
                        log.warn("Can not find any original timeseries for " + ModifiersDisplayUtil.getHeaderInfo(header));
                        status = false;
                    }
                }
            }
        }

        // create modifier descriptor & modifier
        if (changedPeriod == Period.NEVER) {
            // no modifications in timeseries => no need to add modifiers
            for(int i=0; i < modifiedTimeSeriesArrays.size(); i++) {
                log.warn("Timeseries for  " + ModifiersDisplayUtil.getHeaderInfo(modifiedTimeSeriesArrays.get(i).getHeader()) + " not modified, no modifier created.");
            }
            return false;
        }

        TimeSeriesSets sets = new TimeSeriesSets(modifierSets.keySet());
        ModifierDescriptor descriptor = ModifiersDisplayUtil.createModifierDescriptor(dataStore, systemActivityDescriptor, modType, sets, changedPeriod);
        // Nothing is stored when no descriptor could be made.
        if (descriptor == null) {
            return false;
        }
        descriptor.setValidTime(timeZero);

        for (TimeSeriesSet modifierSet : modifierSets.keySet()) {
            TimeSeriesArray modifiedArray = modifierSets.get(modifierSet);
            // Only the changed period is stored, not the whole edited array.
            TimeSeriesModifier modifier = new TimeValueTimeSeriesModifier(modifiedArray.subArray(changedPeriod));

            if (!createTimeSeriesModifier(descriptor, modifier, new TimeSeriesSets(modifierSet), dataStore)) {
                status = false;
            }
        }

        return status;
    }


    /**
     * One constant modifier covers the combined period of all arrays. Arrays without a set are
     * left out, and the result is then false even though the modifier is stored for the rest.
     */
    private static boolean createConstantTimeSeriesModifier(SystemActivityDescriptor systemActivityDescriptor,
                                                            ModifierEditorType modType, float constantValue, TimeSeriesArrays timeSeriesArrays,
                                                            DataStore dataStore, long timeZero) {

        // TimeSeriesSets
        final boolean[] status = new boolean[1];
        status[0] = true; // set to false when a time series set could not be determined
        TimeSeriesSets sets = getUniqueTimeSeriesSets(timeSeriesArrays, status);
        Period period = timeSeriesArrays.getPeriod();

        // create modifier descriptor
        ModifierDescriptor descriptor = ModifiersDisplayUtil.createModifierDescriptor(dataStore, systemActivityDescriptor, modType, sets, period);
        descriptor.setValidTime(timeZero);

        // create constant modifier
        TimeSeriesModifier modifier = new ConstantValueTimeSeriesModifier(period, constantValue);

        if (!createTimeSeriesModifier(descriptor, modifier, sets, dataStore)) {
            return false;
        }

        return status[0];

     }


    /**
     * Same flow as the constant modifier, with a quality flag over the whole combined period.
     */
    private static boolean createQualityTimeSeriesModifier(SystemActivityDescriptor systemActivityDescriptor,
                                                        ModifierEditorType modType, Quality quality, TimeSeriesArrays timeSeriesArrays,
                                                        DataStore dataStore, long timeZero) {

        // TimeSeriesSets
        final boolean[] status = new boolean[1];
        status[0] = true; // set to false when a time series set could not be determined
        TimeSeriesSets sets = getUniqueTimeSeriesSets(timeSeriesArrays, status);
        Period period = timeSeriesArrays.getPeriod();

        // create modifier descriptor
        ModifierDescriptor descriptor = ModifiersDisplayUtil.createModifierDescriptor(dataStore, systemActivityDescriptor, modType, sets, period);
        descriptor.setValidTime(timeZero);

        // create modifier
        TimeSeriesModifier modifier = new QualityTimeSeriesModifier(period, quality);

        if (!createTimeSeriesModifier(descriptor, modifier, sets, dataStore)) {
            return false;
        }

        return status[0];
    }


     /*
     * @return a TimeSeriesSets object which contains references to the TimeSeriesSet to which the given timeSeriesArrays belong. TimeSeriesSet and TimeSeries array must be a 1 to many relation.
     */
    public static TimeSeriesSets getUniqueTimeSeriesSets(TimeSeriesArrays timeSeriesArrays) {
        // The caller gets only the sets, so the status flag is discarded.
        final boolean[] status = new boolean[1]; // status is not used by the caller
        return getUniqueTimeSeriesSets(timeSeriesArrays, status);
    }

    /**
     * Arrays whose header gives no set are skipped and clear status[0]. This method never sets
     * status[0] to true; the caller must initialise it.
     */
    private static TimeSeriesSets getUniqueTimeSeriesSets(TimeSeriesArrays timeSeriesArrays, boolean[] status){
        // TimeSeriesSets
        ArrayList<TimeSeriesSet> res = new ArrayList<TimeSeriesSet>(0);
        for (int i = 0, n = timeSeriesArrays.size(); i < n; i++) {
            TimeSeriesArray modifiedArray = timeSeriesArrays.get(i);
            TimeSeriesHeader header = modifiedArray.getHeader();
            TimeSeriesSet set = getUniqueTimeSeriesSet(header);
            if (set == null) {
                status[0] = false;
            }
            else { // add to list
                res.add(set);
            }
        }
        return new TimeSeriesSets(res);
    }


    /*
     * @return a TimeSeriesSet when a TimeSeriesHeader belongs to only 1 TimeSeriesSet
     */
    public static TimeSeriesSet getUniqueTimeSeriesSet(TimeSeriesHeader header) {
        // Only FEWS headers carry a TimeSeriesSet. Any other header is logged and yields null.
        if (!isFewsTimeSeriesHeader(header)) return null;
        else {
            return getUniqueTimeSeriesSet((FewsTimeSeriesHeader) header);
        }
    }

    private static boolean isFewsTimeSeriesHeader(TimeSeriesHeader header) {
        if( header instanceof FewsTimeSeriesHeader ){
            return true;
        } else {
            log.warn("Cannot create timeseries modifier for " +  ModifiersDisplayUtil.getHeaderInfo(header) + " timeseries header is not an instance of FewsTimeSeriesHeader !");
            return false;
        }
    }

    /*
     * @return A TimeSeriesSet which reflects a single location in a TimeSeries 
         regardless of how many locations where selected
     */
    public static TimeSeriesSet getUniqueTimeSeriesSet(FewsTimeSeriesHeader fewsHeader){        
        TimeSeriesSet timeSeriesSet = fewsHeader.getTimeSeriesSet();
        timeSeriesSet = timeSeriesSet.createForModuleInstance(fewsHeader.getModuleInstanceDescriptor());
        if (timeSeriesSet.getLocations().size() > 1) {
            timeSeriesSet = timeSeriesSet.createForLocation(fewsHeader.getLocation());
        }
        String ensembelId = timeSeriesSet.getEnsembleId();
        if (ensembelId != null) {
            timeSeriesSet = timeSeriesSet.createForEnsembleMember(fewsHeader.getEnsembleMember());
        }
        return timeSeriesSet;
    }

    /**
     * False when two FEWS headers give the same set after narrowing only by location, such as two
     * members of one ensemble. Non-FEWS headers are ignored, and an empty selection is modifiable.
     */
    public static boolean checkIfSelectionsIsModifiable(TimeSeriesArrays arrays){
        HashSet<TimeSeriesSet> setsPerEnsemble = new HashSet<TimeSeriesSet>();
        for (int i = 0, n = arrays.size(); i < n; i++) {
            TimeSeriesArray timeSeriesArray = arrays.get(i);
            TimeSeriesHeader timeSeriesHeader = timeSeriesArray.getHeader();
            if (timeSeriesHeader instanceof FewsTimeSeriesHeader) {
                FewsTimeSeriesHeader fewsHeader = (FewsTimeSeriesHeader) timeSeriesHeader;
                TimeSeriesSet setPerEnsemble = fewsHeader.getTimeSeriesSet().createForLocation(fewsHeader.getLocation());
                if (!setsPerEnsemble.add(setPerEnsemble)) {
                    log.warn("Can not simultaneously modify multiple timeseries from the same ensemble: " + setPerEnsemble.getEnsembleId());
                    return false;
                }
            }
        }
        return true;
    }
}
