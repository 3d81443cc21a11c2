/*
 * Builds a CoefficientSetReader from a transformation's castor choice object. It probes the object
 * for four alternative sources, each through a no-argument getter called by name, in a fixed
 * order: embedded coefficient sets, a reference into a coefficient sets file, a module parameter
 * file, and embedded coefficient set functions. The first source present decides the reader, and
 * if none is present the result is null. Embedded and referenced readers are cached in the
 * caller's Caches, each under its own handle class. Function readers are cached in the run's
 * caches, and module parameter readers are built anew on each call.
 */
package nl.ixvodex.fews.system.plugin.transformationmodule.coefficients;

import java.util.ArrayList;
import java.util.Set;
import java.util.TimeZone;

import nl.ixvodex.fews.castor.CoefficientReferenceGroup;
import nl.ixvodex.fews.castor.CoefficientSetBaseComplexType;
import nl.ixvodex.fews.castor.CoefficientSetFunctionsBaseComplexType;
import nl.ixvodex.fews.castor.TransformationCoefficientSetComplexType;
import nl.ixvodex.fews.castor.pi.ModelParametersComplexType;
import nl.ixvodex.fews.system.data.DataStore;
import nl.ixvodex.fews.system.data.DataStoreException;
import nl.ixvodex.fews.system.data.config.coefficientsets.CoefficientSets;
import nl.ixvodex.fews.system.data.config.files.ConfigFile;
import nl.ixvodex.fews.system.data.config.region.ModifierTypes;
import nl.ixvodex.fews.system.data.config.region.RegionConfig;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptor;
import nl.ixvodex.fews.system.plugin.transformationmodule.utils.TransformationModuleUtils;
import nl.ixvodex.util.Cache;
import nl.ixvodex.util.Caches;
import nl.ixvodex.util.MemorySizeUtils;
import nl.ixvodex.util.TripleKey;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Factory class to return a CoefficientSetReader based on a castor CoefficientSetBaseComplexType.
 * <p/>
 * 
 */
public class CoefficientSetFactory {

    /**
     * Shared static logger; it is only used for debug messages when the debug level is enabled.
     */
    private static final Logger log = LogManager.getLogger();
    /**
     * Supplies the module parameter modifiers and the version of the attribute modifiers, which
     * becomes part of the function reader cache key.
     */
    private final DataStore dataStore;

    /**
     * Empty marker classes whose Class objects act as handles that select a cache inside a Caches
     * instance; they hold no state.
     */
    private static class ReferencedCoefficientSetReaderCacheHandle {}
    private static class EmbeddedCoefficientSetReaderCacheHandle {}

    /**
     * Source of run time data: coefficient sets files, active module parameter files, enabled and
     * all modifier types, the region config, and the run's caches.
     */
    private final TaskRunDescriptor taskRunDescriptor;

    public CoefficientSetFactory(TaskRunDescriptor taskRunDescriptor, DataStore dataStore) {
        this.taskRunDescriptor = taskRunDescriptor;
        this.dataStore = dataStore;
    }

    /**
     * Create the coefficient set reader.
     * 
     * @param castorModelEquationChoiceGroup The choice group castor object which holds the content of the choice group in the xsd.
     * @param caches The caches for the coefficient set readers.
     * @return The creates coefficient set reader.
     * @throws Exception Exception if an error occurs.
     */
    public CoefficientSetReader createCoefficientSetReaderFromChoiceObject(Object castorModelEquationChoiceGroup,
                                                                           nl.ixvodex.util.Caches caches)
            throws Exception {

        if (log.isDebugEnabled()) {
            log.debug("Start creating coefficient set reader from castor");
        }

        // The getter result is cast to an array of base complex types, so the choice object must
        // return that type from getCoefficientSet.
        CoefficientSetBaseComplexType[] coefficientSetChoiceGroup =
                (CoefficientSetBaseComplexType[]) TransformationModuleUtils.invokeMethodWithoutArgs(castorModelEquationChoiceGroup,
                                                                  "getCoefficientSet", false);
        // A null or empty array counts as absent, and the next source is tried; the order of these
        // probes sets the priority when several are filled.
        if (coefficientSetChoiceGroup != null &&
            coefficientSetChoiceGroup.length > 0) {
            // Coefficient sets embedded in the choice object.
            return getEmbeddedCoefficientReader(castorModelEquationChoiceGroup,
                                                coefficientSetChoiceGroup, caches);
        }

        // Second source: a reference that names a coefficient sets file and a set id inside it.
        final CoefficientReferenceGroup coefficientReferenceGroup =
                (CoefficientReferenceGroup) TransformationModuleUtils
                        .invokeMethodWithoutArgs(castorModelEquationChoiceGroup,
                                                 "getCoefficientReferenceGroup", false);
        if (coefficientReferenceGroup != null) {
            String coefficientSetFileId = coefficientReferenceGroup.getCoefficientSetFile();
            String coefficientSetId = coefficientReferenceGroup.getCoefficientSetId();

            // The file is looked up on the run time by its id, and then the set is looked up in
            // that file by its set id. A set id that is not found is a configuration error rather
            // than a null reader.
            CoefficientSets coefficientSets =
                    taskRunDescriptor.getRunTime().getCoefficientSets(coefficientSetFileId);
            TransformationCoefficientSetComplexType coefficientSet =
                    coefficientSets.getCoefficientSet(coefficientSetId);
            if (coefficientSet == null) {
                throw new Exception("Invalid configuration: coefficient set with id '" + coefficientSetId +
                                    "' not defined in coefficient sets file '" +
                                    coefficientSetFileId + "'.");
            }
            // The coefficient sets file's time zone is passed on, because the period and location
            // dependent readers are built with it.
            CoefficientSetReader coefficientSetReader =
                    getReferencedCoefficientSetReaderFromComplexType(coefficientSet, coefficientSets.getTimeZone(),
                                                                     caches);

            return coefficientSetReader;
        }

        // module parameter files
        String coefficientId =
                (String) TransformationModuleUtils.invokeMethodWithoutArgs(castorModelEquationChoiceGroup,
                                                                           "getModuleParameterFile",
                                                                           false);
        // Third source: a module parameter file id, which is used only when neither embedded sets
        // nor a reference group were found.
        if (coefficientId != null) {
            try {
                // The id must match one of the run's active module parameter files; an unknown id
                // fails with a message that names it.
                ConfigFile modulParFile = taskRunDescriptor.getRunTime().getActiveConfigFiles().getActiveModuleParFiles().get(coefficientId);
                if (modulParFile == null) {
                    throw new Exception("Config file " + coefficientId + " not found, please correct you configuration");
                }
                // The parameter file is unmarshalled for this task run on each call, since nothing
                // in this branch is cached.
                ModelParametersComplexType internalCoefficients = (ModelParametersComplexType) modulParFile.unmarshal(ModelParametersComplexType.class, taskRunDescriptor);
                Set enabledModifierTypes = taskRunDescriptor.getRunTime().getEnabledModifierTypes();
                ModifierTypes allModifierTypes = taskRunDescriptor.getRunTime().getRegionConfig().getModifierTypes();

                // Fetches the modifiers enabled for this parameter file, from the run's enabled
                // modifier types checked against all modifier types of the region. They are then
                // handed, with the unmarshalled parameters, to the reader factory.
                ArrayList coefficientSetModifiers =
                        dataStore.getRuns().getModuleParameterModifiers()
                                .getEnabled(coefficientId,
                                            enabledModifierTypes, null,
                                            allModifierTypes,
                                            taskRunDescriptor);

                ModuleParameterReaderFactory factory = new ModuleParameterReaderFactory();
                CoefficientSetReader reader = factory.createReader(castorModelEquationChoiceGroup, internalCoefficients, coefficientSetModifiers);
                return reader;
            } catch (DataStoreException e) {
                throw new RuntimeException(e);
            }
        }

        // Fourth and last source: coefficient set functions embedded in the choice object.
        final Object coefficientSetFunction =
                TransformationModuleUtils.invokeMethodWithoutArgs(castorModelEquationChoiceGroup,
                                                                  "getCoefficientSetFunctions",
                                                                  false);
        if (coefficientSetFunction != null) {
            // Coefficient set functions embedded in the choice object.
            CoefficientSetReader coefficientSetReader =
                    getEmbeddedCoefficientSetFunctionsReaderFromComplexType((CoefficientSetFunctionsBaseComplexType) coefficientSetFunction);
            return coefficientSetReader;
        }

        // No source was present, so callers receive null instead of an exception and must handle
        // that case.
        return null;
    }

    /**
     * The key is the choice object itself, so a cache hit depends on that object's equals and
     * hashCode. The method returns what cache.cache hands back for the key rather than the new
     * reader directly.
     */
    private static CoefficientSetReader getEmbeddedCoefficientReader(Object cacheKey,
                                                                     CoefficientSetBaseComplexType[] coefficientSets,
                                                                     Caches caches) throws Exception {
        Cache<Object, CoefficientSetReader> cache = caches.addIfAbsentNonThreadSafe(EmbeddedCoefficientSetReaderCacheHandle.class);
        CoefficientSetReader coefficientSetReader = cache.get(cacheKey);
        if (coefficientSetReader != null) {
            return coefficientSetReader;
        }
        RangeDependentCoefficientSetReader newCoefficientSetReader = new RangeDependentCoefficientSetReader(
                coefficientSets);
        // The recorded size is the size of the castor sets plus the size of the reader built from
        // them.
        return cache.cache(cacheKey, newCoefficientSetReader, MemorySizeUtils.sizeOf(coefficientSets) + MemorySizeUtils.sizeOf(newCoefficientSetReader));
    }

    /**
     * The key is made of the castor functions object, the region config and the attribute
     * modifiers version. If any of the three changes, the lookup uses a different key and a new
     * reader is built.
     */
    private CoefficientSetReader getEmbeddedCoefficientSetFunctionsReaderFromComplexType(CoefficientSetFunctionsBaseComplexType coefficientSetFunctionsBaseComplexType) throws Exception {
        RegionConfig regionConfig = taskRunDescriptor.getRunTime().getRegionConfig();
        TripleKey cacheKey = new TripleKey(
                coefficientSetFunctionsBaseComplexType, regionConfig, dataStore.getRuns().getAttributeModifiers().getVersion());

        // This branch ignores the caller's Caches. It uses the run's caches, or the Caches.NONE
        // instance when the task run is a dummy, under the same handle class as embedded sets.
        Cache<TripleKey, LocationAndPeriodDependentCoefficientSetFunctionsReader> cache = (taskRunDescriptor.isDummy() ?
                Caches.NONE : taskRunDescriptor.getRunTime().getCaches()).addIfAbsentNonThreadSafe(EmbeddedCoefficientSetReaderCacheHandle.class);
        LocationAndPeriodDependentCoefficientSetFunctionsReader coefficientSetReader = cache.get(cacheKey);
        if (coefficientSetReader != null) {
            return coefficientSetReader;
        }
        // The reader gets the task run descriptor and the region's locations so it can resolve
        // functions per location and period.
        LocationAndPeriodDependentCoefficientSetFunctionsReader newCoefficientSetReader = new LocationAndPeriodDependentCoefficientSetFunctionsReader(taskRunDescriptor,
                coefficientSetFunctionsBaseComplexType, regionConfig.getLocations());

        // The recorded size is the key's shallow size plus the memory size that the reader
        // reports.
        return cache.cache(cacheKey, newCoefficientSetReader, TripleKey.clasz.getShallowMemorySize() + newCoefficientSetReader.getMemorySize());
    }

    /**
     * Creates a RangeDependentCoefficientSetReader/LocationDependentCoefficientSetReader/PeriodDependentCoefficientSetReader (depending on the type of coefficientSet defined)
     * that will return a LinearEquationCoefficient object instantiated with the correct coefficientSet based on the available coefficientSets and the input parameter for the
     * getLinearCoefficientSet method.
     * Readers are cached per coefficientSet.
     * 
     * @param transformationCoefficientSetComplexType the coefficientSet to initialise the CoefficientSetReader
     * @param timeZone the time zone of the coefficient sets
     * @param caches the caches used to store the created reader
     * @return coefficientSetReader the coefficientSetReader to be initialised
     */
    public static CoefficientSetReader getReferencedCoefficientSetReaderFromComplexType(TransformationCoefficientSetComplexType transformationCoefficientSetComplexType,
                                                                                        TimeZone timeZone, Caches caches)
            throws Exception {

        // Referenced readers have their own cache handle, keyed by the coefficient set complex
        // type, so two choice objects that reference the same set share one reader.
        Cache<Object, CoefficientSetReader> cache = caches.addIfAbsentNonThreadSafe(ReferencedCoefficientSetReaderCacheHandle.class);

        CoefficientSetReader coefficientSetReader = cache.get(transformationCoefficientSetComplexType);
        if (coefficientSetReader != null) {
            return coefficientSetReader;
        }

        // When more than one form is filled, the order of these checks decides the reader: a
        // choice group wins over period sets, and period sets win over location sets.
        if (transformationCoefficientSetComplexType.getCoefficientSetChoiceGroup() != null) {
            // check if the coefficientSet depends on the range of the variable to be transformed
            coefficientSetReader = new RangeDependentCoefficientSetReader(
                    transformationCoefficientSetComplexType.getCoefficientSetChoiceGroup());

        } else if (transformationCoefficientSetComplexType.getPeriodCoefficientSetCount() > 0) {
            // check if the coefficientSet is dependent on the date for the values of the first timeSeries used in the
            // equation (or on the run's timeZero if there is no timeSeries to be used)
            coefficientSetReader = new PeriodDependentCoefficientSetReader(
                    transformationCoefficientSetComplexType.getPeriodCoefficientSet(), timeZone);

        } else if (transformationCoefficientSetComplexType.getLocationCoefficientSetCount() > 0) {
            // check if the coefficientSet is dependent on the location ID
            coefficientSetReader = new LocationDependentCoefficientSetReader(
                    transformationCoefficientSetComplexType.getLocationCoefficientSet(), timeZone);
        } else {
            // A set with no choice group and no period or location entries is rejected, and
            // nothing is cached for it.
            throw new IllegalArgumentException(
                    "CoefficientSetFactory: transformationCoefficientSetComplexType contains invalid coefficientSet specification.");
        }

        // set the coefficientSet that should be returned
        return cache.cache(transformationCoefficientSetComplexType, coefficientSetReader, MemorySizeUtils.sizeOf(coefficientSetReader));
    }
}
