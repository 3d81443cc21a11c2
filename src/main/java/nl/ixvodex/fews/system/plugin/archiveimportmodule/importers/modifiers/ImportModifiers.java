/*
 * Reads PI modifier XML from a file, a folder of files or a string, and stores each modifier it
 * contains in the data store as a modifier descriptor plus its content. Input flows from a
 * PiModifiersReader to an array of PiModifier objects, and each one passes through
 * importSingleModifier. That method resolves the modifier type, checks for an already stored
 * descriptor, builds a template descriptor, registers it, and then hands it to one processor per
 * modifier kind. Each processor resolves the XML ids against the region config and writes the
 * content to the time series blobs or the module parameter modifiers. The task run, system
 * activity descriptor, time series view and current file are instance state that the folder and
 * file entry points set before modifiers are processed. A failure in one modifier is logged and
 * the remaining modifiers are still imported.
 */
package nl.ixvodex.fews.system.plugin.archiveimportmodule.importers.modifiers;

import java.io.File;
import java.io.IOException;
import java.util.HashSet;
import java.util.Set;
import java.util.TimeZone;

import nl.ixvodex.archive.util.ArchiveMetadataUtil;
import nl.ixvodex.fews.castor.pi.ModelParameterGroupComplexType;
import nl.ixvodex.fews.castor.pi.ModelParametersComplexType;
import nl.ixvodex.fews.pi.PiCastorUtils;
import nl.ixvodex.fews.pi.PiModifiersReader;
import nl.ixvodex.fews.pi.modelparameters.PiModelParameterGroup;
import nl.ixvodex.fews.pi.modifiers.PiConstantValueTimeSeriesModifier;
import nl.ixvodex.fews.pi.modifiers.PiLocationAttributeModifier;
import nl.ixvodex.fews.pi.modifiers.PiModifier;
import nl.ixvodex.fews.pi.modifiers.PiModuleParameterModifiers;
import nl.ixvodex.fews.pi.modifiers.PiMultipleModelParameterModifier;
import nl.ixvodex.fews.pi.modifiers.PiQualityTimeSeriesModifier;
import nl.ixvodex.fews.pi.modifiers.PiTableRatingCurveModifier;
import nl.ixvodex.fews.pi.modifiers.PiTimeValueTimeSeriesModifier;
import nl.ixvodex.fews.pi.modifiers.PiTransformationRatingCurveModifier;
import nl.ixvodex.fews.pi.modifiers.PiTransformationTimeSeriesModifier;
import nl.ixvodex.fews.pi.modifiers.TimeStepsResource;
import nl.ixvodex.fews.system.data.DataStore;
import nl.ixvodex.fews.system.data.DataStoreException;
import nl.ixvodex.fews.system.data.config.region.AttributeDef;
import nl.ixvodex.fews.system.data.config.region.Location;
import nl.ixvodex.fews.system.data.config.region.LocationUtils;
import nl.ixvodex.fews.system.data.config.region.ModifierType;
import nl.ixvodex.fews.system.data.config.region.ModifierTypes;
import nl.ixvodex.fews.system.data.config.region.ModuleInstanceDescriptor;
import nl.ixvodex.fews.system.data.config.region.Parameter;
import nl.ixvodex.fews.system.data.config.region.Qualifier;
import nl.ixvodex.fews.system.data.config.region.QualifierSet;
import nl.ixvodex.fews.system.data.config.region.RegionConfig;
import nl.ixvodex.fews.system.data.config.region.RegionLocations;
import nl.ixvodex.fews.system.data.config.region.RegionQualifiers;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesSet;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesSets;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesValueType;
import nl.ixvodex.fews.system.data.runs.AttributeModifiers;
import nl.ixvodex.fews.system.data.runs.ModifierDescriptor;
import nl.ixvodex.fews.system.data.runs.ModifierDescriptors;
import nl.ixvodex.fews.system.data.runs.SystemActivityDescriptor;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptor;
import nl.ixvodex.fews.system.data.timeseries.FewsTimeSeriesHeader;
import nl.ixvodex.fews.system.data.timeseries.TimeSeriesReadWriteMode;
import nl.ixvodex.fews.system.data.timeseries.TimeSeriesType;
import nl.ixvodex.fews.system.data.timeseries.TimeSeriesView;
import nl.ixvodex.fews.util.modifiers.ModifiersUtil;
import nl.ixvodex.util.DateUtils;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.Properties;
import nl.ixvodex.util.RelativePeriod;
import nl.ixvodex.util.SystemUtils;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.TimeSpan;
import nl.ixvodex.util.TimeZoneUtils;
import nl.ixvodex.util.timeseries.ConstantValueTimeSeriesModifier;
import nl.ixvodex.util.timeseries.Quality;
import nl.ixvodex.util.timeseries.QualityTimeSeriesModifier;
import nl.ixvodex.util.timeseries.TableRatingCurveModifier;
import nl.ixvodex.util.timeseries.TimeSeriesArray;
import nl.ixvodex.util.timeseries.TimeStep;
import nl.ixvodex.util.timeseries.TimeValueTimeSeriesModifier;
import nl.ixvodex.util.timeseries.TransformationRatingCurveModifier;
import nl.ixvodex.util.timeseries.TransformationTimeSeriesModifier;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Not safe for concurrent imports: every entry point overwrites the shared fields (file, task run,
 * system activity descriptor, view) that the per-modifier steps read later.
 */
public class ImportModifiers {

    private static final Logger log = LogManager.getLogger();

    /**
     * Cached from the data store's runs at construction; both new and archived descriptors are
     * registered through this object, and it is also the one asked to mark descriptors pending for
     * save.
     */
    private final ModifierDescriptors modifierDescriptors;
    private final DataStore dataStore;
    private final RegionConfig regionConfig;
    private final ModifierTypes modifierTypes;
    /**
     * Owner of descriptors created when a modifier is not tied to an earlier system activity; it
     * stays NONE after the two-argument constructor until importModifiersFromFolder replaces it.
     */
    private SystemActivityDescriptor systemActivityDescriptor = SystemActivityDescriptor.NONE;
    /**
     * Only set by importModifiersFromFolder; while it is NONE, addModifierToArchiveMetaData does
     * nothing.
     */
    private TaskRunDescriptor taskRunDescriptor = TaskRunDescriptor.NONE;
    private final RegionLocations locations;
    /**
     * Needed to build headers for time-value modifiers; the two-argument constructor leaves it
     * null, so it must be set by importModifiersFromFolder before a file with time-value modifiers
     * is imported.
     */
    private TimeSeriesView timeSeriesView = null;
    /**
     * The file most recently passed to importFromFile, used only to name the source in valid-time
     * error messages; importFromXml does not update it.
     */
    private File file = null;
    /**
     * When true, each successfully imported descriptor is marked pending for save right after its
     * modifier is processed; when false, this class never marks descriptors for save.
     */
    private boolean commit = false;

    /**
     * Sets up an importer that has a time series view from the start, built for the given activity
     * descriptor and start time, so time-value modifiers can be imported without a folder import
     * first.
     */
    public ImportModifiers(DataStore dataStore, RegionConfig regionConfig, long startTime, SystemActivityDescriptor descriptor)
        throws DataStoreException {
        modifierDescriptors = dataStore.getRuns().getModifierDescriptors();
        this.dataStore = dataStore;
        this.regionConfig = regionConfig;
        modifierTypes = regionConfig.getModifierTypes();
        systemActivityDescriptor = descriptor;
        locations = regionConfig.getLocations();
        timeSeriesView = dataStore.createTimeSeriesView(descriptor, regionConfig, startTime);
    }

    /**
     * Lighter setup with no time series view and NONE as activity descriptor;
     * importModifiersFromFolder fills both in, while a direct importFromFile call keeps them as
     * they are.
     */
    public ImportModifiers(DataStore dataStore, RegionConfig regionConfig) {
        this.regionConfig = regionConfig;
        modifierDescriptors = dataStore.getRuns().getModifierDescriptors();
        this.dataStore = dataStore;
        modifierTypes = regionConfig.getModifierTypes();
        locations = regionConfig.getLocations();
    }

    public void setCommit(boolean commit) {
        this.commit = commit;
    }

    /**
     * Binds the importer to a task run and imports every entry in the folder with the default
     * options of importFromFile(File).
     */
    public void importModifiersFromFolder(File dir, TaskRunDescriptor taskRunDescriptor) throws IOException, DataStoreException {
        // A null or missing folder is not an error and imports nothing; the task run state is left
        // unchanged in that case.
        if (dir == null || !dir.exists()) {
            return;
        }
        // The task run, its activity descriptor and a fresh view are set before any file is read,
        // because descriptor creation, archive metadata and time-value headers all read these
        // fields.
        this.taskRunDescriptor = taskRunDescriptor;
        systemActivityDescriptor = taskRunDescriptor.getSystemActivityDescriptor();
        timeSeriesView = dataStore.createTimeSeriesView(systemActivityDescriptor, taskRunDescriptor.getTime0());
        // listFiles returns entries in no guaranteed order and includes subfolders; anything that
        // fails the schema check in importFromFile is logged and skipped.
        File[] files = dir.listFiles();
        // listFiles gives null when the path is not a readable directory; this is treated as an
        // empty folder.
        if (files == null) {
            return;
        }
        for (File file : files) {
            importFromFile(file);
        }
    }

    /**
     * Default import: identity time shift, user id taken from the file, new-descriptor flag set,
     * and the existing-priority flag cleared; that last flag is what createTemplate uses to decide
     * creation time, so here the creation time comes from the file.
     */
    public void importFromFile(File file) throws IOException, DataStoreException {
        importFromFile(file, time -> time, true, true, false);
    }

    public void importFromFile(
            File file,
            TimeShiftCalculator shiftCalculator,
            boolean useUserIdFromModifierDescriptor,
            boolean alwaysCreateNewDescriptor,
            boolean usePriorityOfExistingDescriptor)
            throws IOException, DataStoreException {
        // Stored before validation so later error messages about this file can name it.
        this.file = file;
        log.info("Starting modifiers import from file:" + file);
        // A file that does not validate against pi_modifiers.xsd is logged and skipped without an
        // exception, so a folder import continues with the next file.
        if (!ArchiveMetadataUtil.verifySchema(file, "pi_modifiers.xsd")) {
            log.error("The file " + file + " does not comply to the schema pi_modifiers.xsd");
            return;
        }
        // The absolute path is passed on as the source label used in warnings about unknown
        // modifier types.
        importMods(
                shiftCalculator,
                useUserIdFromModifierDescriptor,
                alwaysCreateNewDescriptor,
                usePriorityOfExistingDescriptor,
                new PiModifiersReader(file),
                file.getAbsolutePath());

        log.info("Finished importing modifiers from file: " + file);
    }

    /**
     * Imports modifiers sent as an XML string with no time shift and a new-descriptor flag;
     * because the existing-priority flag is false, creation times come from the XML.
     */
    public void importFromXml(final String modifiersXml, boolean useUserIdFromModifierDescriptor) throws IOException, DataStoreException {
        PiModifiersReader piModifiersReader = new PiModifiersReader(modifiersXml);
        // The text embedded webservice only labels the source in warnings; the file field is not
        // changed, so valid-time errors name whatever file was imported last.
        importMods(time -> time, useUserIdFromModifierDescriptor, true, false, piModifiersReader, "embedded webservice");
    }

    /**
     * Reads all modifiers first and then imports them one at a time; the two sets are shared by
     * every modifier of this call.
     */
    private void importMods(
        TimeShiftCalculator shiftCalculator,
        boolean useUserIdFromModifierDescriptor,
        boolean alwaysCreateNewDescriptor,
        boolean usePriorityOfExistingDescriptor,
        PiModifiersReader reader,
        String xml)
        throws DataStoreException {
        PiModifier[] modifiers = getPiModifiers(reader);
        final Set<ModifierDescriptor> existingDescriptors = new HashSet<>();
        Set<ModifierDescriptor> unsavedDescriptors = new HashSet<>();

        int counter = 0;
        long start = System.currentTimeMillis();
        long timeProcessingModifiers = 0;
        long timeCommitting = 0;
        // Modifiers are handled in the order the reader returns them; importSingleModifier catches
        // its own exceptions, so one bad modifier does not stop this loop.
        for (PiModifier piModifier : modifiers) {
            importSingleModifier(
                    shiftCalculator,
                    useUserIdFromModifierDescriptor,
                    alwaysCreateNewDescriptor,
                    usePriorityOfExistingDescriptor,
                    xml,
                    existingDescriptors,
                    unsavedDescriptors,
                    piModifier);
        }
        log.info("Processing modifiers took " + timeProcessingModifiers + " committing took " + timeCommitting);
    }

    private static void logInfo(int counter, long start) {
        if (counter % 100 == 0) {
            long elapsed = (System.currentTimeMillis() - start) / 1000;
            log.info("Imported " + counter + " modifiers in " + elapsed + " seconds");
        }
    }

    /**
     * Imports one modifier and, when commit is on, marks the descriptors collected so far for save
     * in the finally block, which runs even after a failure or an early return.
     */
    private void importSingleModifier(
            TimeShiftCalculator shiftCalculator,
            boolean useUserIdFromModifierDescriptor,
            boolean alwaysCreateNewDescriptor,
            boolean usePriorityOfExistingDescriptor,
            String xml,
            Set<ModifierDescriptor> existingDescriptors,
            Set<ModifierDescriptor> unsavedDescriptors,
            PiModifier piModifier) {
        try {
            // The type id in the XML must exist in the region's modifier type config; otherwise
            // the modifier is skipped with a warning that names the source.
            ModifierType modifierType = modifierTypes.getModifierType(piModifier.getModType());
            if (modifierType == null) {
                log.warn(
                        "Modifier type:" + piModifier.getModType() + " is not defined in your config but found in " + xml
                                + ", make sure you have the correct configuration");
                return;
            }

            // Reuse of an earlier descriptor identity is only tried when the modifier carries its
            // original system activity descriptor id and the caller asked to keep the user id from
            // the file.
            boolean existingModifierBehavior =
                    piModifier.getSystemActivityDescriptor() != null && useUserIdFromModifierDescriptor;
            if (log.isDebugEnabled()) {
                log.debug(
                        "Starting importing modifiers on a stand alone:"
                                + useUserIdFromModifierDescriptor
                                + " by reusing the descriptor:"
                                + existingModifierBehavior);
            }

            ModifierDescriptor descriptor = null;
            // The activity descriptor lookup is skipped when reuse is off; if the id is not known
            // in this store, the lookup gives null, no existing descriptor is fetched, and reuse
            // stays on so the descriptor is later added as archived under the original ids.
            SystemActivityDescriptor existingSystemActivityDescriptor = existingModifierBehavior ? dataStore.getRuns().getSystemActivityDescriptors()
                    .get(piModifier.getSystemActivityDescriptor()) : null;
            if (existingModifierBehavior && existingSystemActivityDescriptor != null) {
                descriptor = dataStore.getRuns().getModifierDescriptors().get(
                        existingSystemActivityDescriptor, piModifier.getModifierId());
                if (log.isDebugEnabled()) {
                    log.debug("Existing descriptor:" + descriptor);
                }
            }

            // With an existing descriptor, an invisible one is deleted and the import goes on so
            // it is replaced, while a visible one stops the import of this modifier but is still
            // recorded in the archive metadata.
            if (descriptor != null) {
                if (!descriptor.isVisible()) {
                    dataStore.getRuns().delete(new ModifierDescriptor[]{descriptor});
                } else if (alwaysCreateNewDescriptor && !descriptor.isVisible()) {
                    existingModifierBehavior = false;
                } else {
                    log.info(
                            "Modifier with id:"
                                    + descriptor.getModifierId()
                                    + " system activity descriptor "
                                    + descriptor.getSystemActivityDescriptor()
                                    + " is already available in the system. This modifier will not be imported");
                    addModifierToArchiveMetaData(descriptor);
                    return;
                }
            }
            // The third flag passed here is usePriorityOfExistingDescriptor, which createTemplate
            // uses to pick between the current time and the file's creation time.
            ModifierDescriptor modifierDescriptor =
                    createTemplate(
                            shiftCalculator,
                            useUserIdFromModifierDescriptor,
                            usePriorityOfExistingDescriptor,
                            piModifier,
                            modifierType);
            // The template only holds the settings; the descriptor returned by the store is the
            // one all content is attached to.
            ModifierDescriptor savedDescriptor =
                    createNewDescriptorFromTemplate(
                            piModifier, existingModifierBehavior, modifierDescriptor);

            // Content is written after the descriptor is registered, so if a processor throws, the
            // descriptor stays registered but the modifier is neither recorded in archive metadata
            // nor queued for save.
            processModifier(
                    shiftCalculator, piModifier, savedDescriptor, existingDescriptors);
            existingDescriptors.add(savedDescriptor);
            addModifierToArchiveMetaData(savedDescriptor);

            // Queued here and marked for save in the finally block when commit is set; without
            // commit the set just grows for the rest of the call.
            unsavedDescriptors.add(savedDescriptor);

            String s = "Successfully imported modifier:" + modifierDescriptor;
            log.info(s);
        } catch (Exception e) {
            log.error("The following error occurred when trying to import modifiers %s", e);
        } finally {
            // Marking after every modifier keeps each committed batch at one descriptor, and
            // clearing the set avoids marking the same descriptor twice.
            if (commit && !unsavedDescriptors.isEmpty()) {
                modifierDescriptors.markPendingForSave(
                        unsavedDescriptors.toArray(new ModifierDescriptor[unsavedDescriptors.size()]));
                unsavedDescriptors.clear();
            }
        }
    }


    /**
     * The time step resource is installed before read() so that time step ids in the XML can be
     * mapped to configured TimeStep objects while the modifiers are parsed.
     */
    private PiModifier[] getPiModifiers(PiModifiersReader piModifiersReader) {
        addTimeStepsResouce(piModifiersReader);
        return piModifiersReader.read();
    }

    private void addTimeStepsResouce(PiModifiersReader piModifiersReader) {
        // Both directions go through the region's time step config: ids become time steps in GMT,
        // and time steps map back to their configured id.
        piModifiersReader.setTimeStepsResource(new TimeStepsResource() {
            @Override
            public TimeStep get(String id) {
                return regionConfig.getTimeSteps().get(id, TimeZoneUtils.GMT);
            }

            @Override
            public String getConfiguredId(TimeStep timeStep) {
                return regionConfig.getTimeSteps().getConfiguredId(timeStep);
            }
        });
    }

    /**
     * Copies name, user id, enabled flag, period, valid time and creation time from the parsed
     * modifier onto a new descriptor of the given type; the descriptor is not stored yet.
     */
    private static ModifierDescriptor createTemplate(
            TimeShiftCalculator shiftCalculator,
            boolean useUserIdFromModifierDescriptor,
            boolean alwaysCreateNewDescriptor,
            PiModifier piModifier,
            ModifierType modifierType) {
        ModifierDescriptor modifierDescriptor = new ModifierDescriptor(
                modifierType);
        modifierDescriptor.setName(piModifier.getName());
        // Without the file's user id, the display name of the user running the import is used;
        // either value is cut to 30 characters by leftUtf.
        String userId = useUserIdFromModifierDescriptor ? piModifier.getUserId() : SystemUtils.getUserDisplayName();
        modifierDescriptor.setUserId(TextUtils.leftUtf(userId, 30));
        modifierDescriptor.setEnabled(piModifier.isEnabled());
        setPeriod(shiftCalculator, piModifier, modifierDescriptor);
        setValidTime(shiftCalculator, piModifier, modifierDescriptor);
        setCreationTime(alwaysCreateNewDescriptor, piModifier, modifierDescriptor);

        // For module parameter modifiers the priority is the number of config files; for example,
        // a modifier listing 3 config files gets priority 3.
        if (piModifier.getPiModuleParameterModifiers() != null) {
            modifierDescriptor.setPriority(
                    piModifier.getPiModuleParameterModifiers().getConfigFiles().length);
        }
        return modifierDescriptor;
    }

    /**
     * Turns an open period into explicit bounds and applies the time shift only to periods with
     * real bounds on both sides.
     */
    private static void setPeriod(TimeShiftCalculator shiftCalculator, PiModifier piModifier, ModifierDescriptor modifierDescriptor) {
        Period period = piModifier.getPeriod();

        // ANY_TIME is compared by identity and replaced by the range 1800 to 3000, so the enabled
        // period always has concrete bounds.
        if (period == Period.ANY_TIME) {
            period = new Period(DateUtils.YEAR1800, DateUtils.YEAR3000);
        }
        // Shifting happens only when neither bound is at its sentinel year, so a period from 1800
        // to any end, or from any start to 3000, is stored as is; with a one-day shift, a period
        // from day 10 to day 12 becomes day 11 to day 13.
        if (shiftCalculator != null && period != Period.ANY_TIME && period.getStartTime() != DateUtils.YEAR1800 && period.getEndTime() != DateUtils.YEAR3000) {
            long endTime = shiftCalculator.shiftTime(period.getEndTime());
            long startTime = shiftCalculator.shiftTime(period.getStartTime());
            period = new Period(startTime, endTime);
        }
        modifierDescriptor.setEnabledPeriod(period);
    }

    /**
     * Long.MAX_VALUE and YEAR3000 both mean no valid time: such a value is neither shifted nor
     * written, so the descriptor keeps whatever valid time it already had.
     */
    private static void setValidTime(TimeShiftCalculator shiftCalculator, PiModifier piModifier, ModifierDescriptor modifierDescriptor) {
        long validTime = piModifier.getValidTime();
        if (validTime != Long.MAX_VALUE && validTime != DateUtils.YEAR3000 && shiftCalculator != null) {
            validTime = shiftCalculator.shiftTime(validTime);
        }
        if (validTime != Long.MAX_VALUE && validTime != DateUtils.YEAR3000) {
            modifierDescriptor.setValidTime(validTime);
        }
    }

    /**
     * Registers the template with the store and returns the stored descriptor; the expiry time
     * comes from the modifier type config.
     */
    private ModifierDescriptor createNewDescriptorFromTemplate(
            PiModifier piModifier,
            boolean existingModifierBehavior,
            ModifierDescriptor modifierDescriptor)
            throws DataStoreException {
        long expiryTime = regionConfig.getModifierTypes().getExpiryTime(piModifier.getModType());
        // The same fixed system id is passed to the store for both archived and new descriptors.
        int modifierDescriptorSystemId = 98;
        ModifierDescriptor savedDescriptor;
        // When reuse is on, the descriptor is keyed by the activity descriptor id and modifier id
        // read from the file, and addArchivedIfAbsent gives back the stored descriptor for that
        // key.
        if (existingModifierBehavior) {
            savedDescriptor = modifierDescriptors.addArchivedIfAbsent(
                        piModifier.getSystemActivityDescriptor(),
                        piModifier.getModifierId(),
                        modifierDescriptorSystemId,
                        modifierDescriptor,
                        expiryTime);
            if (log.isDebugEnabled()) {
                log.debug("Adding archived descriptor " +
                        piModifier.getSystemActivityDescriptor() +
                        ":" + piModifier.getModifierId() + " new descriptor " + savedDescriptor);
            }
        } else {
            // Otherwise the descriptor belongs to this importer's activity descriptor, which is
            // NONE unless a constructor with a descriptor or a folder import set it.
            savedDescriptor = modifierDescriptors.add(
                    systemActivityDescriptor,
                    modifierDescriptorSystemId,
                    modifierDescriptor,
                    expiryTime);
            if (log.isDebugEnabled()) {
                log.debug("Adding new descriptor " + systemActivityDescriptor + " new descriptor " + savedDescriptor);
            }
        }
        return savedDescriptor;
    }

    /**
     * When the flag is set, the creation time is the moment of import; otherwise it is the time
     * read from the file; both are rounded to whole seconds before being stored.
     */
    private static void setCreationTime(
            boolean alwaysCreateNewDescriptor, PiModifier piModifier, ModifierDescriptor modifierDescriptor) {
        if (alwaysCreateNewDescriptor) {
            long roundTimeToWholeSeconds = DateUtils.roundTimeToWholeSeconds(System.currentTimeMillis());
            modifierDescriptor.setCreationTime(roundTimeToWholeSeconds);
        } else {
            modifierDescriptor.setCreationTime(DateUtils.roundTimeToWholeSeconds(piModifier.getCreationTime()));
        }
    }

    /**
     * A single PiModifier may carry several kinds of content; each processor checks for its own
     * kind and stores what it finds against the same descriptor, in this fixed order, so an
     * exception in one skips all the processors after it.
     */
    private void processModifier(
            TimeShiftCalculator shiftCalculator,
            PiModifier piModifier,
            ModifierDescriptor modifierDescriptor,
            Set<ModifierDescriptor> existingDescriptors)
            throws DataStoreException {
        processTableRatingCurveModifier(piModifier, modifierDescriptor);
        processTimeValueModifier(piModifier, modifierDescriptor, shiftCalculator);
        processConstantValueModifier(piModifier, modifierDescriptor);
        processModuleParameterModifier(piModifier, modifierDescriptor);
        processTransformationRatingCurveModifier(piModifier, modifierDescriptor);
        processQualityTimeSeriesModifier(piModifier, modifierDescriptor);
        processTransformationTimeSeriesModifier(piModifier, modifierDescriptor);
    }

    /**
     * Stores one transformation modifier per entry; an entry that fails the valid-time check is
     * skipped and the rest are still stored.
     */
    private boolean processTransformationTimeSeriesModifier(
            PiModifier piModifier,
            ModifierDescriptor modifierDescriptor) throws DataStoreException {
        if (piModifier.getTransformationTimeSeriesModifiersCount() > 0) {
            for (int noOfTransformations = 0;
                 noOfTransformations < piModifier.getTransformationTimeSeriesModifiersCount();
                 noOfTransformations++) {
                PiTransformationTimeSeriesModifier piTransformationTimeSeriesModifier =
                        piModifier.getPiTransformationTimeSeriesModifier(noOfTransformations);
                TimeStep timeStep = piTransformationTimeSeriesModifier.getTimeStep();
                String moduleInstanceId = piTransformationTimeSeriesModifier.getModuleInstanceId();
                String parameterId = piTransformationTimeSeriesModifier.getParameterId();
                String timeSeriesType = piTransformationTimeSeriesModifier.getTimeSeriesType();
                // Location and qualifier ids are copied into arrays so they can be resolved by
                // getTimeSeriesSet.
                String[] locationIds = new String[piTransformationTimeSeriesModifier.getLocationCount()];
                for (int i = 0; i < locationIds.length; i++) {
                    locationIds[i] = piTransformationTimeSeriesModifier.getLocationId(i);
                }
                String[] qualifiers =
                        new String[piTransformationTimeSeriesModifier.getQualifierCount()];
                for (int i = 0; i < qualifiers.length; i++) {
                    qualifiers[i] = piTransformationTimeSeriesModifier.getQualifierId(i);
                }

                TimeSeriesSet timeSeriesSet = getTimeSeriesSet(
                        timeStep,
                        moduleInstanceId,
                        parameterId,
                        timeSeriesType,
                        locationIds,
                        qualifiers,
                        piTransformationTimeSeriesModifier.getAggregationPeriod(),
                        false);
                if (!validateValidTime(piModifier, modifierDescriptor, timeSeriesSet.getTimeSeriesType())) { continue; }
                // The descriptor's enabled period is used, so any time shift from setPeriod
                // applies; delay, multiplier, divider and incrementer come straight from the
                // entry.
                TransformationTimeSeriesModifier transformationTimeSeriesModifier =
                        new TransformationTimeSeriesModifier(
                                modifierDescriptor.getEnabledPeriod(),
                                piTransformationTimeSeriesModifier.getDelayMillis(),
                                piTransformationTimeSeriesModifier.getMultiplier(),
                                piTransformationTimeSeriesModifier.getDivider(),
                                piTransformationTimeSeriesModifier.getIncrementer()
                        );
                // Each modifier is stored with no task run and a set containing only this entry's
                // time series set.
                dataStore.getRuns().getTimeSeriesBlobs().addModifier(modifierDescriptor, TaskRunDescriptor.NONE, new TimeSeriesSets(timeSeriesSet), transformationTimeSeriesModifier, false);
            }
        }
        return false;
    }

    /**
     * At most one quality modifier exists per PiModifier; it marks its time series as unreliable
     * for the descriptor's enabled period.
     */
    private void processQualityTimeSeriesModifier(
            PiModifier piModifier,
            ModifierDescriptor modifierDescriptor) throws DataStoreException {
        if (piModifier.getPiQualityTimeSeriesModifier() != null) {
            PiQualityTimeSeriesModifier piQualityTimeSeriesModifier = piModifier.getPiQualityTimeSeriesModifier();
            TimeStep timeStep = piQualityTimeSeriesModifier.getTimeStep();
            String moduleInstanceId = piQualityTimeSeriesModifier.getModuleInstanceId();
            String parameterId = piQualityTimeSeriesModifier.getParameterId();
            String timeSeriesType = piQualityTimeSeriesModifier.getTimeSeriesType();
            String locationIds[] = piQualityTimeSeriesModifier.getLocationIds();
            String[] qualifiers = piQualityTimeSeriesModifier.getQualifierId();

            boolean isRatingCurve = false;
            TimeSeriesSet timeSeriesSet = getTimeSeriesSet(
                    timeStep,
                    moduleInstanceId,
                    parameterId,
                    timeSeriesType,
                    locationIds,
                    qualifiers,
                    piQualityTimeSeriesModifier.getAggregationPeriod(),
                    isRatingCurve);

            // A failed valid-time check means nothing is stored for this kind; other kinds are
            // still processed.
            if (!validateValidTime(piModifier, modifierDescriptor, timeSeriesSet.getTimeSeriesType())) return;
            QualityTimeSeriesModifier qualityTimeSeriesModifier =
                    new QualityTimeSeriesModifier(
                            modifierDescriptor.getEnabledPeriod(),
                            Quality.UNRELIABLE);
            dataStore.getRuns().getTimeSeriesBlobs().addModifier(modifierDescriptor, TaskRunDescriptor.NONE, new TimeSeriesSets(timeSeriesSet), qualityTimeSeriesModifier, false);
        }
    }

    /**
     * Builds a rating-curve shift from multiplier, incrementer, stage and discharge; the set is
     * created with the rating curve value type rather than scalar.
     */
    private void processTransformationRatingCurveModifier(
            PiModifier piModifier,
            ModifierDescriptor modifierDescriptor) throws DataStoreException {
        if (piModifier.getPiTransformationRatingCurveModifier() != null) {
            PiTransformationRatingCurveModifier piTransformationRatingCurveModifier = piModifier.getPiTransformationRatingCurveModifier();
            TimeStep timeStep = piTransformationRatingCurveModifier.getTimeStep();
            String moduleInstanceId = piTransformationRatingCurveModifier.getModuleInstanceId();
            String parameterId = piTransformationRatingCurveModifier.getParameterId();
            String timeSeriesType = piTransformationRatingCurveModifier.getTimeSeriesType();
            String[] locationIds = piTransformationRatingCurveModifier.getLocationIds();
            String[] qualifiers = piTransformationRatingCurveModifier.getQualifierId();

            boolean isRatingCurve = true;
            TimeSeriesSet timeSeriesSet = getTimeSeriesSet(
                    timeStep,
                    moduleInstanceId,
                    parameterId,
                    timeSeriesType,
                    locationIds,
                    qualifiers,
                    piTransformationRatingCurveModifier.getAggregationPeriod(),
                    isRatingCurve);

            if (!validateValidTime(piModifier, modifierDescriptor, timeSeriesSet.getTimeSeriesType())) return;
            float discharge = piTransformationRatingCurveModifier.getDischarge();
            float stage = piTransformationRatingCurveModifier.getStage();
            float incrementer = piTransformationRatingCurveModifier.getIncrementer();
            float multiplier = piTransformationRatingCurveModifier.getMultiplier();
            // This uses the period read from the file, not the descriptor's enabled period, so the
            // time shift and the ANY_TIME replacement done in setPeriod do not affect this
            // modifier.
            TransformationRatingCurveModifier transformationRatingCurveModifier =
                new TransformationRatingCurveModifier(
                        piModifier.getPeriod(),
                        multiplier,
                        incrementer,
                        stage,
                        discharge);
            dataStore.getRuns().getTimeSeriesBlobs().addModifier(modifierDescriptor, TaskRunDescriptor.NONE, new TimeSeriesSets(timeSeriesSet), transformationRatingCurveModifier, false);
        }
    }

    /**
     * Only imports tied to a task run record the descriptor in that run's archive metadata; for
     * file and XML imports without a folder, this does nothing.
     */
    private void addModifierToArchiveMetaData(ModifierDescriptor modifierDescriptor) {
        if (taskRunDescriptor != TaskRunDescriptor.NONE) {
            taskRunDescriptor.getRunTime().getArchiveMetaDataBuilder().addModifierDescriptor(modifierDescriptor);
        }
    }

    /**
     * Builds a time series holding the explicit time and value pairs of each entry, after shifting
     * every time with the calculator, which must not be null here.
     */
    private void processTimeValueModifier(
        PiModifier piModifier, ModifierDescriptor modifierDescriptor, TimeShiftCalculator shiftCalculator)
        throws DataStoreException {
        if (piModifier.getPiTimeValueModifiersCount() > 0) {
            for (int i = 0; i < piModifier.getPiTimeValueModifiersCount(); i++) {
                PiTimeValueTimeSeriesModifier timeValueTimeSeriesModifier = piModifier.getPiTimeValueTimeSeriesModifier(i);
                TimeStep timeStep = timeValueTimeSeriesModifier.getTimeStep();
                String moduleInstanceId = timeValueTimeSeriesModifier.getModuleInstanceId();
                String parameterId = timeValueTimeSeriesModifier.getParameterId();
                String timeSeriesType = timeValueTimeSeriesModifier.getTimeSeriesType();
                String[] locationIds = new String[timeValueTimeSeriesModifier.getLocationCount()];
                for (int count = 0; count < locationIds.length; count++) {
                    locationIds[count] = timeValueTimeSeriesModifier.getLocation(count);
                }
                String[] qualifiers = new String[timeValueTimeSeriesModifier.getQualifierCount()];
                for (int count = 0; count < qualifiers.length; count++) {
                    qualifiers[count] = timeValueTimeSeriesModifier.getQualifier(count);
                }

                boolean isRatingCurve = false;
                TimeSeriesSet timeSeriesSet = getTimeSeriesSet(
                      timeStep,
                      moduleInstanceId,
                      parameterId,
                      timeSeriesType,
                      locationIds,
                      qualifiers,
                      timeValueTimeSeriesModifier.getAggregationPeriod(),
                      isRatingCurve);

                if (!validateValidTime(piModifier, modifierDescriptor, timeSeriesSet.getTimeSeriesType())) { continue; }
                // The header comes from the time series view, so this fails with a null view when
                // the importer was built with the two-argument constructor and no folder import
                // has run.
                FewsTimeSeriesHeader header = timeSeriesView.createTimeSeriesHeader(timeSeriesSet);
                TimeSeriesArray timeSeriesArray = new TimeSeriesArray(header, timeStep);
                for (int count = 0; count < timeValueTimeSeriesModifier.getTimes().length; count++) {
                    // Each shifted time must fall on the entry's time step; for example, with an
                    // hourly step and a 30-minute shift, 10:00 becomes 10:30 and is rejected.
                    long shiftedTime = shiftCalculator.shiftTime(timeValueTimeSeriesModifier.getTimes()[count]);
                    if (!timeStep.isValidTime(shiftedTime)) {
                        log.error("The chosen time shift is not valid for modifier " + piModifier.getName());
                        // A rejected time abandons this entry and every later time-value entry of
                        // this modifier; entries stored earlier stay stored.
                        return;
                    }
                    // Times and values are paired by index, so the two arrays are expected to have
                    // the same length.
                    timeSeriesArray.putValue(shiftedTime, timeValueTimeSeriesModifier.getValues()[count]);
                }
                TimeValueTimeSeriesModifier timeSeriesModifier =
                    new TimeValueTimeSeriesModifier(timeSeriesArray);
                dataStore.getRuns().getTimeSeriesBlobs().addModifier(modifierDescriptor, TaskRunDescriptor.NONE, new TimeSeriesSets(timeSeriesSet), timeSeriesModifier, false);
            }
        }
    }

    /**
     * Only external forecasting series require a valid time; every other type passes at once.
     */
    private boolean validateValidTime(PiModifier piModifier, ModifierDescriptor modifierDescriptor, TimeSeriesType timeSeriesType) {
        if (timeSeriesType != TimeSeriesType.EXTERNAL_FORECASTING) {
            return true;
        }

        // The check uses the valid time read from the file, before any shift.
        if (piModifier.getValidTime() == Long.MAX_VALUE) {
            log.error("Import.Error: Invalid xml file. Valid time is required for external forecast modifiers\n" +
                    file);
            return false;
        }

        // The descriptor check runs after setValidTime, so a descriptor still at Long.MAX_VALUE is
        // reported as a configuration error of the modifier type.
        if (modifierDescriptor.getValidTime() == Long.MAX_VALUE) {
            log.error("Config.Error: Can not import external forecast modifier for modifier type " +
                    modifierDescriptor.getModType() +
                    ", modifier type does not allow a valid time\n" + file);
            return false;
        }
        return true;
    }

    /**
     * Gathers all parameter groups into one parameters document and stores it as XML together with
     * the list of config files it applies to.
     */
    private void processModuleParameterModifier(PiModifier piModifier, ModifierDescriptor modifierDescriptor) {
        if (piModifier.getPiModuleParameterModifiers() != null) {
            PiModuleParameterModifiers piModuleParameterModifiers = piModifier.getPiModuleParameterModifiers();
            ModelParametersComplexType parameters = new ModelParametersComplexType();
            for (int x = 0; x < piModuleParameterModifiers.groupCount(); x++) {
                PiModelParameterGroup piModelParameterGroup = piModuleParameterModifiers.getPiModelParameterGroup(x);
                // The parameter group gives its castor form as read (no time zone conversion).
                ModelParameterGroupComplexType castorObject = piModelParameterGroup.getCastorObject();
                parameters.addGroup(castorObject);
            }
            try {
                // Serialisation uses the parameters root and pi_modelparameters.xsd; an
                // IOException is rethrown unchecked and ends up in the catch of
                // importSingleModifier.
                String xmlText = PiCastorUtils.getXmlText(parameters, "parameters", "pi_modelparameters.xsd");
                // The store keeps a module parameter modifier without a location (the export writes none).
                dataStore
                      .getRuns()
                      .getModuleParameterModifiers()
                      .add(
                            modifierDescriptor,
                            piModuleParameterModifiers.getConfigFiles(),
                            xmlText);
            } catch (IOException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /**
     * Stores one constant-value modifier per entry, each with its own period and value from the
     * file, so the time shift does not apply to it.
     */
    private void processConstantValueModifier(PiModifier piModifier, ModifierDescriptor modifierDescriptor)
          throws DataStoreException {
        if (piModifier.getPiConstantValueModifiersCount() > 0) {
            for (int i = 0; i < piModifier.getPiConstantValueModifiersCount(); i++) {
                PiConstantValueTimeSeriesModifier piConstantValueTimeSeriesModifier = piModifier.getPiConstantValueTimeSeriesModifier(i);
                TimeStep timeStep = piConstantValueTimeSeriesModifier.getTimeStep();
                String moduleInstanceId = piConstantValueTimeSeriesModifier.getModuleInstanceId();
                String parameterId = piConstantValueTimeSeriesModifier.getParameterId();
                String timeSeriesType = piConstantValueTimeSeriesModifier.getTimeSeriesType();
                String[] locationIds = new String[piConstantValueTimeSeriesModifier.getLocationCount()];
                for (int count = 0; count < locationIds.length; count++) {
                    locationIds[count] = piConstantValueTimeSeriesModifier.getLocation(count);
                }
                String[] qualifiers = new String[piConstantValueTimeSeriesModifier.getQualifierCount()];
                for (int count = 0; count < qualifiers.length; count++) {
                    qualifiers[count] = piConstantValueTimeSeriesModifier.getQualifier(count);
                }

                boolean isRatingCurve = false;
                TimeSeriesSet timeSeriesSet = getTimeSeriesSet(
                        timeStep,
                        moduleInstanceId,
                        parameterId,
                        timeSeriesType,
                        locationIds,
                        qualifiers,
                        piConstantValueTimeSeriesModifier.getAggregationPeriod(),
                        isRatingCurve);
                // An entry that fails the valid-time check is skipped and later entries are still
                // processed.
                if (!validateValidTime(piModifier, modifierDescriptor, timeSeriesSet.getTimeSeriesType())) { continue; }
                ConstantValueTimeSeriesModifier fixedTimeSeriesModifier =
                        new ConstantValueTimeSeriesModifier(
                                piConstantValueTimeSeriesModifier.getPeriod(),
                                piConstantValueTimeSeriesModifier.getValue());
                dataStore.getRuns().getTimeSeriesBlobs().addModifier(modifierDescriptor, TaskRunDescriptor.NONE, new TimeSeriesSets(timeSeriesSet), fixedTimeSeriesModifier, false);
            }
        }
    }

    /**
     * Resolves the persistent ids from the XML to region config objects and assembles a time
     * series set that identifies the series the modifier applies to.
     */
    private TimeSeriesSet getTimeSeriesSet(
            TimeStep timeStep,
            String moduleInstanceId,
            String parameterId,
            String timeSeriesType,
            String[] locationIds,
            String[] qualifiers,
            RelativePeriod period,
            boolean isRatingCurve) {
        // Without qualifiers the set gets QualifierSet.NONE; otherwise each id is resolved and the
        // resolved qualifiers are combined into one qualifier set.
        QualifierSet qualifierSet = QualifierSet.NONE;
        if (qualifiers.length > 0) {
            Qualifier[] realQualifiers = new Qualifier[qualifiers.length];
            RegionQualifiers qualifiers1 = this.regionConfig.getQualifiers();
            for (int count1 = 0; count1 < qualifiers.length; count1++) {
                realQualifiers[count1] = qualifiers1.getByPersistentId(qualifiers[count1]);
            }
            qualifierSet = qualifiers1.getQualifierSet(realQualifiers);
        }
        // Every location id is resolved by persistent id, and the result order follows the order
        // in the XML.
        final Location[] realLocations = new Location[locationIds.length];
        for (int count = 0; count < realLocations.length; count++) {
            realLocations[count] = regionConfig.getLocations().getByPersistentId(locationIds[count]);
        }
        TimeSeriesType realTimeSeriesType = TimeSeriesType.get(timeSeriesType);
        // Both the module instance and the parameter depend on parameterId: when it is none, both
        // become NONE and the module instance id is not looked up.
        ModuleInstanceDescriptor moduleInstanceDescriptor =
                !TextUtils.equals(parameterId, "none")
                        ? regionConfig.getModuleInstanceDescriptors().getByPersistentId(moduleInstanceId)
                        : ModuleInstanceDescriptor.NONE;
        Parameter parameter =
                !TextUtils.equals(parameterId, "none")
                        ? regionConfig.getParameters().getByPersistentId(parameterId)
                        : Parameter.NONE;
        // The set has an empty id, no relative view period or expiry span, and the
        // read-complete-forecast mode; the rating curve flag only switches the value type.
        TimeSeriesSet timeSeriesSet =
                new TimeSeriesSet(
                        "",
                        moduleInstanceDescriptor,
                        isRatingCurve ? TimeSeriesValueType.RATING_CURVE : TimeSeriesValueType.SCALAR,
                        parameter,
                        qualifierSet,
                        LocationUtils.asList(realLocations),
                        realTimeSeriesType,
                        timeStep,
                        period,
                        TimeSpan.NONE,
                        RelativePeriod.NEVER,
                        TimeSeriesReadWriteMode.READ_COMPLETE_FORECAST);
        return timeSeriesSet;
    }

    /**
     * Stores a stage-discharge table for one location; the target set is built by ModifiersUtil
     * from the location and the qualifier set, not by getTimeSeriesSet.
     */
    private void processTableRatingCurveModifier(PiModifier piModifier, ModifierDescriptor modifierDescriptor) throws DataStoreException {
        if (piModifier.getPiTableRatingCurveModifier() != null) {
            PiTableRatingCurveModifier tableRatingCurveModifier = piModifier.getPiTableRatingCurveModifier();
            String locationId = tableRatingCurveModifier.getLocationId();
            Location location = regionConfig.getLocations().getByPersistentId(locationId);
            Qualifier[] realQualifiers = new Qualifier[tableRatingCurveModifier.getQualifierIds().length];
            for (int i = 0; i < realQualifiers.length; i++) {
                realQualifiers[i] = regionConfig.getQualifiers()
                      .getByPersistentId(tableRatingCurveModifier.getQualifierIds()[i]);
            }
            TimeSeriesSet readSet =
                    ModifiersUtil.getReadRatingCurveTimeSeriesSet(
                            location,
                            regionConfig.getQualifiers().getQualifierSet(realQualifiers),
                            regionConfig.getTimeSeriesSetBuilderFactory().create());
            // Stages, discharges and optional flags are parallel arrays of getSize entries filled
            // by the same index.
            float[] stages = new float[tableRatingCurveModifier.getSize()];
            float[] discharges = new float[tableRatingCurveModifier.getSize()];
            // Flags stay null when the table has none, and null is passed on to
            // TableRatingCurveModifier in that case.
            byte[] flags = null;
            if (tableRatingCurveModifier.hasFlags()) {
                flags = new byte[tableRatingCurveModifier.getSize()];
            }
            for (int i = 0; i < tableRatingCurveModifier.getSize(); i++) {
                stages[i] = tableRatingCurveModifier.getStage(i);
                discharges[i] = tableRatingCurveModifier.getDischarge(i);
                if (flags != null) {
                    flags[i] = tableRatingCurveModifier.getFlag(i);
                }
            }
            // The period comes from the file rather than the descriptor's enabled period, so no
            // time shift applies to the table.
            TableRatingCurveModifier tableRatingCurveModifier1 =
                    new TableRatingCurveModifier(
                        piModifier.getPeriod(), tableRatingCurveModifier.getComment(), stages, discharges, flags);
            dataStore.getRuns().getTimeSeriesBlobs().addModifier(modifierDescriptor, TaskRunDescriptor.NONE, new TimeSeriesSets(readSet), tableRatingCurveModifier1, false);
        }
    }
}
