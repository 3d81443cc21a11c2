/*
 * Turns stored modifiers into a PI modifiers XML document, written either to a given
 * XMLStreamWriter or to a file. The constructor captures the descriptors, the attribute modifiers
 * from the data store's runs and a time series view over the region. Each write method returns
 * early when there are no descriptors. createComplexType gives the PiModifiersWriter an empty time
 * step resource and passes every visible descriptor to writeSingleModifier, which opens an entry,
 * adds its location attribute, time series and module parameter parts in that order and then calls
 * verifyAndAddToList. The third write overload puts modifiers.xml in a folder and registers it
 * with the simulation metadata.
 */
package nl.ixvodex.fews.system.plugin.archiveexportmodule.modifiers;

import java.io.File;
import java.io.IOException;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import javax.xml.stream.XMLStreamWriter;

import nl.ixvodex.archive.util.metadata.simulation.SimulationMetaDataWriter;
import nl.ixvodex.fews.castor.pi.ModelParameterComplexType;
import nl.ixvodex.fews.castor.pi.ModelParametersComplexType;
import nl.ixvodex.fews.gui.plugin.modifiersdisplay.parametermodeditor.PiModuleParameters;
import nl.ixvodex.fews.pi.PiCastorUtils;
import nl.ixvodex.fews.pi.PiModifiersWriter;
import nl.ixvodex.fews.system.data.DataStore;
import nl.ixvodex.fews.system.data.DataStoreException;
import nl.ixvodex.fews.system.data.config.region.LocationRelation;
import nl.ixvodex.fews.system.data.config.region.Locations;
import nl.ixvodex.fews.system.data.config.region.ModuleInstanceDescriptor;
import nl.ixvodex.fews.system.data.config.region.Parameter;
import nl.ixvodex.fews.system.data.config.region.RegionConfig;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesSet;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesSets;
import nl.ixvodex.fews.system.data.config.region.TimeSeriesValueType;
import nl.ixvodex.fews.system.data.runs.AttributeModifier;
import nl.ixvodex.fews.system.data.runs.AttributeModifiers;
import nl.ixvodex.fews.system.data.runs.ModifierDescriptor;
import nl.ixvodex.fews.system.data.runs.ModuleParameterModifier;
import nl.ixvodex.fews.system.data.timeseries.TimeSeriesView;
import nl.ixvodex.util.Box;
import nl.ixvodex.util.DateUtils;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.RelativePeriod;
import nl.ixvodex.util.TimeSpan;
import nl.ixvodex.util.timeseries.ConstantValueTimeSeriesModifier;
import nl.ixvodex.util.timeseries.QualityTimeSeriesModifier;
import nl.ixvodex.util.timeseries.TableRatingCurveModifier;
import nl.ixvodex.util.timeseries.TimeSeriesModifier;
import nl.ixvodex.util.timeseries.TimeStep;
import nl.ixvodex.util.timeseries.TimeStepsResource;
import nl.ixvodex.util.timeseries.TimeValueTimeSeriesModifier;
import nl.ixvodex.util.timeseries.TransformationRatingCurveModifier;
import nl.ixvodex.util.timeseries.TransformationTimeSeriesModifier;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class ModifiersWriter
{
    private static final Logger log = LogManager.getLogger();
    /**
     * Modifiers to export; when this is null or empty, every write method does nothing.
     */
    private final ModifierDescriptor[] modifierDescriptors;
    private final RegionConfig regionConfig;
    /**
     * Location attribute modifiers of all runs, looked up per descriptor while writing.
     */
    private final AttributeModifiers attributeModifiers;
    private final DataStore dataStore;
    /**
     * Built once in the constructor for the region; used to find the time series sets and the time
     * series modifiers that belong to each descriptor.
     */
    private final TimeSeriesView timeSeriesView;

    public ModifiersWriter(final ModifierDescriptor[] modifierDescriptors,
                           final DataStore dataStore,
                           final RegionConfig regionConfig) throws DataStoreException
    {
        this.modifierDescriptors = modifierDescriptors;
        this.regionConfig = regionConfig;
        this.attributeModifiers = dataStore.getRuns().getAttributeModifiers();
        this.dataStore = dataStore;
        this.timeSeriesView = dataStore.createTimeSeriesView(regionConfig, DateUtils.YEAR1000);
    }

    public void write(XMLStreamWriter xmlStreamWriter,  String exportConfigId) throws Exception
    {
        // When there are no descriptors, nothing is written, not even an empty document.
        if (modifierDescriptors == null || modifierDescriptors.length == 0)
            return;
        final PiModifiersWriter writer = new PiModifiersWriter(xmlStreamWriter, exportConfigId);
        // Entries are collected on the PI writer first and only emitted by the following write
        // call.
        createComplexType(writer);
        writer.write();
    }
    public void write(File outputFile) throws Exception
    {
        if (modifierDescriptors == null || modifierDescriptors.length == 0)
            return;
        log.info("Writing modifiers file to " + outputFile.getAbsolutePath());
        final PiModifiersWriter piWriter = new PiModifiersWriter(outputFile);
        createComplexType(piWriter);
        piWriter.write();
        log.info("Finished writing modifiers to file: " + outputFile.getAbsolutePath());
    }
    private void createComplexType(PiModifiersWriter writer) throws Exception
    {
        // Time step lookups through this resource always come back empty: the list has no elements
        // and any persistent id maps to null.
        writer.setTimeStepsResource(new TimeStepsResource()
        {
            @Override
            public List<TimeStep> getTimeSteps()
            {
                return Collections.emptyList();
            }

            @Override
            public TimeStep getTimeStep(String persistentId)
            {
                return null;
            }
        });
        for (ModifierDescriptor descriptor : modifierDescriptors)
        {
            // Descriptors that are not visible are left out of the output.
            if (descriptor.isVisible())
            {
                writeSingleModifier(writer, descriptor);
            }
        }
    }
    //This is the writing for the simulation meta data, it writes a modifiers file to the temporary folder, which
    // can later be exported
    public void write(File tmpExportDir, SimulationMetaDataWriter metaDataWriter) throws Exception
    {
        // This early return comes before the folder check, so no empty folder is created when
        // there is nothing to write.
        if (this.modifierDescriptors == null || this.modifierDescriptors.length == 0)
            return;
        final File exportDir = tmpExportDir;
        if (!exportDir.exists())
        {
            // If the folder can't be made, the error is logged and the metadata writer gets no
            // modifiers file.
            if (!exportDir.mkdirs())
            {
                log.error("Could not create the output directory for the modifiers " + exportDir.getAbsolutePath());
                return;
            }
        }
        final File modifiersXmlFile = new File(exportDir, "modifiers.xml");
        write(modifiersXmlFile);
        // The file is registered only after write(File) has returned without an exception.
        metaDataWriter.addModifiersFile(modifiersXmlFile);
    }

    private void writeSingleModifier(final PiModifiersWriter writer, final ModifierDescriptor descriptor)
            throws Exception
    {
        // The start and end of the enabled period are passed as separate values, along with the
        // descriptor's ids, name, descriptions, type, user, creation time, valid time and enabled
        // flag.
        final Period enabledPeriod = descriptor.getEnabledPeriod();
        writer.addTemporaryComplexType(descriptor.getModifierId(),
                descriptor.getSystemActivityDescriptor().getId(),
                descriptor.getName(),
                descriptor.getUserDefinedDescriptions(),
                descriptor.getModType(),
                descriptor.getUserId(),
                descriptor.getUserCreationTime(),
                enabledPeriod.getStartTime(),
                enabledPeriod.getEndTime(),
                descriptor.getValidTime(),
                descriptor.isEnabled());
        // All three parts are added to the entry opened just above before verifyAndAddToList is
        // called on it.
        writeLocationAttributeModifier(writer, descriptor);
        writeTimeSeriesModifiers(writer, descriptor);
        writeModuleParameterModifier(writer, descriptor);
        writer.verifyAndAddToList();
    }

    private void writeModuleParameterModifier(final PiModifiersWriter writer, final ModifierDescriptor descriptor) throws IOException
    {
        final ModuleParameterModifier moduleParameterModifier = dataStore.getRuns().getModuleParameterModifiers().get(descriptor);
        // Descriptors without a module parameter modifier add nothing here.
        if (moduleParameterModifier == null) return;
        // With more than one config XML, each text is parsed into its own
        // ModelParametersComplexType and paired by index with the config file names; otherwise the
        // single config XML is parsed with PiModuleParameters and each parameter is added with its
        // group id.
        if (moduleParameterModifier.getConfigXmls().length > 1)
        {
            final String[] configFileNames = moduleParameterModifier.getConfigFileNames();
            final String[] xmlTexts = moduleParameterModifier.getConfigXmls();
            ModelParametersComplexType[] arrayCastorObjects = new ModelParametersComplexType[xmlTexts.length];
            for (int i = 0; i < arrayCastorObjects.length; i++)
            {
                arrayCastorObjects[i] = (ModelParametersComplexType) PiCastorUtils.createCastorFromXmlText(xmlTexts[i],
                        ModelParametersComplexType.class);
            }
            writer.addMultipleModelParameterModifier(configFileNames, arrayCastorObjects);
        }
        else
        {
            writer.addModuleParameterModifier(moduleParameterModifier.getConfigFileNames(), moduleParameterModifier.getLocationId());
            try
            {
                final PiModuleParameters p = new PiModuleParameters(moduleParameterModifier.getConfigXml());
                for (int i = 0; i < p.parameterCount(); i++)
                {
                    final ModelParameterComplexType modelParameterComplexType = p.getModelParameterComplexType(i);
                    writer.addModelParameter(p.getGroupId(i), modelParameterComplexType);
                }
            }
            catch (IOException e)
            {
                // Parse failures are rethrown unchecked, which stops the whole write.
                throw new RuntimeException(e);
            }
        }
    }

    private void writeTimeSeriesModifiers(final PiModifiersWriter writer, ModifierDescriptor descriptor) throws Exception
    {
        final TimeSeriesSets timeSeriesSets = timeSeriesView.getAllTimeSeriesSetsForModifierDescriptor(descriptor);
        for (int setIx = 0; setIx < timeSeriesSets.size(); setIx++)
        {
            final TimeSeriesSet set = timeSeriesSets.get(setIx);
            // Each set is wrapped alone in a TimeSeriesSets so that its modifiers come out paired
            // with just that set's locations, parameter and other ids.
            final TimeSeriesSets allSets = new TimeSeriesSets(set);
            for (Iterator iterator = timeSeriesView.getTimeSeriesModifiers(allSets).iterator(descriptor); iterator.hasNext(); )
            {
                // Each iterator element is a Box whose first object is the modifier.
                TimeSeriesModifier modifier = (TimeSeriesModifier) ((Box) iterator.next()).getObject1();
                assert set.getLocationRelation() == LocationRelation.NONE;
                final Locations locations = set.getOriginalLocations();
                // Location persistent ids are kept in the set's order; for example, a set with two
                // locations gives a two-element array.
                String[] locationIds = new String[locations.size()];
                for (int i = 0; i < locationIds.length; i++)
                {
                    locationIds[i] = locations.get(i).getPersistentId();
                }
                // These checks throw and abort the export for sets with more than one module
                // instance, a cycle or a location relation, whereas value types other than scalar
                // and rating curve are only logged and skipped.
                if(set.getModuleInstanceDescriptors().size() > 1)
                {
                    throw new Exception("Not allowed for more than 1 moduleInstanceId");
                }
                if(set.getCycle() != TimeSpan.NONE)
                {
                    throw new Exception("Time steps with cycle is not supported ...yet!");
                }
                if(set.getLocationRelation() != LocationRelation.NONE)
                {
                    throw new Exception("Time steps with location relation is not supported..yet!");
                }
                if(!( set.getValueType() == TimeSeriesValueType.SCALAR ||  set.getValueType() == TimeSeriesValueType.RATING_CURVE))
                {
                    log.info("It is not possible yet to export modifiers of time series type:" + set.getValueType());
                    continue;
                }
                // A module instance or parameter equal to its NONE constant is written as the text
                // none.
                String moduleInstanceId = set.getModuleInstanceDescriptors() == ModuleInstanceDescriptor.NONE ? "none" :
                        set.getModuleInstanceDescriptors().get(0).getPersistentId();
                String parameterId = set.getParameter() == Parameter.NONE ? "none" :set.getParameter().getPersistentId();
                String timeSeriesType = set.getTimeSeriesType().getName();
                String ensembleId = set.getEnsembleSelection().getEnsembleId();
                TimeStep timeStep = set.getTimeStep();
                // qualifierIds stays null, not an empty array, when the set has no qualifiers.
                String[] qualifierIds = null;
                final int qualifierCount = set.getQualifierSet().size();
                if (qualifierCount > 0)
                {
                    qualifierIds = new String[qualifierCount];
                    for (int i = 0; i < qualifierIds.length; i++)
                    {
                        qualifierIds[i] = set.getQualifierSet().get(i).getPersistentId();
                    }
                }
                RelativePeriod aggregationPeriod = set.getAggregationPeriod();

                // The modifier's class decides which PI entry is written; each branch goes on to
                // the next modifier, and a class matching none of them throws.
                if (modifier instanceof TableRatingCurveModifier)
                {
                    assert set.getLocationRelation() == LocationRelation.NONE;
                    // Table rating curve modifiers need exactly one location, because only
                    // locationIds[0] is written for them.
                    if (set.getOriginalLocations().size() != 1)
                        throw new Exception("Only one location allowed for rating curve modifiers");
                    TableRatingCurveModifier tableRatingCurveModifier = (TableRatingCurveModifier) modifier;
                    writer.addTableRatingCurveModifier(tableRatingCurveModifier.getComment(),
                            tableRatingCurveModifier.getStages(), //stages fields
                            tableRatingCurveModifier.getDischarges(), //discharges values
                            tableRatingCurveModifier.getFlags(), //flag values
                            locationIds[0], qualifierIds);
                    continue;
                }
                if(modifier instanceof TimeValueTimeSeriesModifier)
                {
                    TimeValueTimeSeriesModifier tvModifier = (TimeValueTimeSeriesModifier) modifier;
                    float[] values = tvModifier.getValues();
                    writer.addTimeValueTimeSeriesModifier(
                            tvModifier.getTimes(), values,
                            moduleInstanceId, parameterId, qualifierIds, locationIds,  timeSeriesType, timeStep, ensembleId, aggregationPeriod);
                    continue;
                }
                if(modifier instanceof ConstantValueTimeSeriesModifier)
                {
                    ConstantValueTimeSeriesModifier constantValueTimeSeriesModifier = (ConstantValueTimeSeriesModifier) modifier;
                    writer.addConstantValueTimeSeriesModifier(constantValueTimeSeriesModifier.getPeriod(), constantValueTimeSeriesModifier.getValue(),
                            moduleInstanceId, parameterId, qualifierIds, locationIds, timeSeriesType, timeStep, ensembleId, aggregationPeriod);
                    continue;
                }
                if(modifier instanceof TransformationTimeSeriesModifier)
                {
                    TransformationTimeSeriesModifier transformationTimeSeriesModifier = (TransformationTimeSeriesModifier) modifier;
                    writer.addTransformationTimeValueModifier(transformationTimeSeriesModifier.getDelayMillis(),transformationTimeSeriesModifier.getIncrementer(),
                            transformationTimeSeriesModifier.getDivider(),transformationTimeSeriesModifier.getMultiplier(), moduleInstanceId, parameterId, qualifierIds, locationIds, timeSeriesType, timeStep, ensembleId, aggregationPeriod );
                    continue;
                }
                if(modifier instanceof TransformationRatingCurveModifier)
                {
                    TransformationRatingCurveModifier transformationRatingCurveModifier = (TransformationRatingCurveModifier) modifier;
                    writer.addTransformationRatingCurveModifier(transformationRatingCurveModifier.getIncrementer(),transformationRatingCurveModifier.getMultiplier(),
                            transformationRatingCurveModifier.getStage(),transformationRatingCurveModifier.getDischarge(),
                            moduleInstanceId, parameterId, qualifierIds, locationIds, timeSeriesType, timeStep, ensembleId, aggregationPeriod );
                    continue;
                }
                if(modifier instanceof QualityTimeSeriesModifier)
                {
                    // For quality modifiers no values are passed; only the series identification
                    // is written.
                    writer.addQualityTimeSeriesModifier(moduleInstanceId, parameterId, qualifierIds, locationIds, timeSeriesType, timeStep, ensembleId, aggregationPeriod);
                    continue;
                }
                throw new Exception("not supported!");
            }
        }
    }

    private void writeLocationAttributeModifier(final PiModifiersWriter writer, final ModifierDescriptor descriptor)
    {
        // An empty array returns at once; otherwise each attribute is written with the first kind
        // that is set: text when non-null, then a date time unless it is Long.MIN_VALUE, then a
        // boolean when non-null, and the number otherwise.
        final AttributeModifier[] locationAttributeModifiers = attributeModifiers.get(descriptor);
        if (locationAttributeModifiers.length == 0)
            return;
        for (final AttributeModifier locationAttributeModifier : locationAttributeModifiers)
        {
            if (locationAttributeModifier.getText() != null)
            {
                writer.addLocationAttributeModifier(locationAttributeModifier.getLocationId(), locationAttributeModifier.getAttributeId(), locationAttributeModifier.getText());
            }
            else if (locationAttributeModifier.getDateTime() != Long.MIN_VALUE)
            {
                writer.addLocationAttributeModifier(locationAttributeModifier.getLocationId(), locationAttributeModifier.getAttributeId(), locationAttributeModifier.getDateTime());
            }
            else if (locationAttributeModifier.getBoolean() != null)
            {
                writer.addLocationAttributeModifier(locationAttributeModifier.getLocationId(), locationAttributeModifier.getAttributeId(), locationAttributeModifier.getBoolean().booleanValue());
            }
            else
            {
                writer.addLocationAttributeModifier(locationAttributeModifier.getLocationId(), locationAttributeModifier.getAttributeId(), locationAttributeModifier.getNumber());
            }
        }
    }
}
