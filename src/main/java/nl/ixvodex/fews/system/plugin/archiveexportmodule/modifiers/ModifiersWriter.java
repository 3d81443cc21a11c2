/*
 * Builds a PI modifiers document from an array of modifier descriptors, reading each descriptor's
 * time series modifiers and module parameter modifiers from the data store and its location
 * attribute modifiers from the attribute modifiers field. The three public write methods share one
 * path: they return at once when there are no descriptors, otherwise create a PiModifiersWriter,
 * fill it through createComplexType and then call its write. createComplexType first installs a
 * time step resource backed by the region config, then hands each visible descriptor to
 * writeSingleModifier. That method opens one complex type, adds location attribute, time series
 * and module parameter modifiers in that order, and closes it with verifyAndAddToList.
 */
package nl.ixvodex.fews.system.plugin.archiveexportmodule.modifiers;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;

import javax.xml.stream.XMLStreamWriter;

import nl.ixvodex.archive.util.metadata.simulation.SimulationMetaDataWriter;
import nl.ixvodex.fews.castor.pi.ModelParameterComplexType;
import nl.ixvodex.fews.castor.pi.ModelParametersComplexType;
import nl.ixvodex.fews.gui.plugin.modifiersdisplay.parametermodeditor.PiModuleParameters;
import nl.ixvodex.fews.pi.PiCastorUtils;
import nl.ixvodex.fews.pi.PiModifiersWriter;
import nl.ixvodex.fews.pi.modifiers.TimeStepsResource;
import nl.ixvodex.fews.system.data.DataStore;
import nl.ixvodex.fews.system.data.DataStoreException;
import nl.ixvodex.fews.system.data.config.region.AttributeDef;
import nl.ixvodex.fews.system.data.config.region.Location;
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
import nl.ixvodex.fews.system.data.runs.TimeSeriesGroup;
import nl.ixvodex.fews.system.data.runs.TimeSeriesSetGroupUtils;
import nl.ixvodex.fews.system.data.timeseries.TimeSeriesView;
import nl.ixvodex.util.Box;
import nl.ixvodex.util.DateUtils;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.Properties;
import nl.ixvodex.util.RelativePeriod;
import nl.ixvodex.util.TimeSpan;
import nl.ixvodex.util.TimeZoneUtils;
import nl.ixvodex.util.timeseries.ConstantValueTimeSeriesModifier;
import nl.ixvodex.util.timeseries.QualityTimeSeriesModifier;
import nl.ixvodex.util.timeseries.TableRatingCurveModifier;
import nl.ixvodex.util.timeseries.TimeSeriesModifier;
import nl.ixvodex.util.timeseries.TimeStep;
import nl.ixvodex.util.timeseries.TimeValueTimeSeriesModifier;
import nl.ixvodex.util.timeseries.TransformationRatingCurveModifier;
import nl.ixvodex.util.timeseries.TransformationTimeSeriesModifier;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Writes the visible modifiers of the given modifier descriptors to a PI
 * modifiers XML file or stream.
 */
public class ModifiersWriter {
	private static final Logger log = LogManager.getLogger();

	/**
	 * Descriptors to export, in output order; null or empty makes every write method return
	 * without writing anything.
	 */
	private final ModifierDescriptor[] modifierDescriptors;

	/**
	 * Resolves time step ids and turns the data store's time series groups into time series sets.
	 */
	private final RegionConfig regionConfig;

	/**
	 * Per-descriptor location attribute modifiers; this is the only source
	 * writeLocationAttributeModifier reads.
	 */
	private final AttributeModifiers attributeModifiers;

	/**
	 * Source of the module parameter modifiers and the time series modifier blobs looked up for
	 * each descriptor.
	 */
	private final DataStore dataStore;

	private final TimeSeriesView timeSeriesView;

	/**
	 * Stores the inputs and creates the time series view once; a DataStoreException from creating
	 * that view ends construction.
	 */
	public ModifiersWriter(ModifierDescriptor[] modifierDescriptors, DataStore dataStore, RegionConfig regionConfig) throws DataStoreException {
		this.modifierDescriptors = modifierDescriptors;
		this.regionConfig = regionConfig;
		// The data store's runs keep no location attribute modifiers (no table of them in this store).
		this.attributeModifiers = AttributeModifiers.NONE;
		this.dataStore = dataStore;
		this.timeSeriesView = dataStore.createTimeSeriesView(regionConfig, DateUtils.YEAR1000);
	}

	/**
	 * Writes into a caller-supplied XML stream under the given domain namespace; opening and
	 * closing the stream stays with the caller.
	 */
	public void write(XMLStreamWriter writer, String domainNamespace) throws Exception {
		if (modifierDescriptors == null || modifierDescriptors.length == 0) {
			return;
		}

		// Data is collected into the PI writer by createComplexType and only emitted by its write
		// call afterwards, so the two calls must stay in this order.
		final PiModifiersWriter piModifiersWriter = new PiModifiersWriter(writer, domainNamespace);
		createComplexType(piModifiersWriter);
		piModifiersWriter.write();
	}

	/**
	 * Same path as the stream variant but aimed at a file, with the absolute path logged before
	 * and after.
	 */
	public void write(File outputFile) throws Exception {
		if (modifierDescriptors == null || modifierDescriptors.length == 0) {
			return;
		}
		log.info("Writing modifiers file to " + outputFile.getAbsolutePath());
		final PiModifiersWriter piModifiersWriter = new PiModifiersWriter(outputFile);
		createComplexType(piModifiersWriter);
		piModifiersWriter.write();
		log.info("Finished writing modifiers to file: " + outputFile.getAbsolutePath());
	}

	/**
	 * Fills the PI writer without emitting anything; the time step resource is installed before
	 * the loop adds any modifier.
	 */
	private void createComplexType(final PiModifiersWriter piModifiersWriter) throws Exception {
		//Set the time step resource used by the modifiers writer
		piModifiersWriter.setTimeStepsResource(new TimeStepsResource() {
			//Return the TimeStep with the selected id
			@Override
			public TimeStep get(final String timeStepId) {
				// Time step ids are resolved in GMT, whatever time zone the descriptors were made
				// in.
				return regionConfig.getTimeSteps().get(timeStepId, TimeZoneUtils.GMT);
			}

			//Return the id of the selected TimeStep.
			@Override
			public String getConfiguredId(final TimeStep timeStep) {
				// Reverse lookup, giving the configured id for a time step object, so time steps
				// can be written back by id.
				return regionConfig.getTimeSteps().getConfiguredId(timeStep);
			}
		});

		// Hidden descriptors are skipped; visible ones keep their array order in the output.
		for (ModifierDescriptor modifierDescriptor : modifierDescriptors) {
			if (!modifierDescriptor.isVisible())
				continue;
			writeSingleModifier(piModifiersWriter, modifierDescriptor);
		}
	}

	/**
	 * Writes modifiers.xml into the given directory and registers it with the simulation metadata
	 * writer.
	 */
	public void write(File modifiersOutputDirectory, SimulationMetaDataWriter metaDataWriter) throws Exception {
		//Nothing to write without modifier descriptors
		if (modifierDescriptors == null || modifierDescriptors.length == 0) {
			return;
		}
		//Make sure the output directory exists.
		if (!modifiersOutputDirectory.exists() && !modifiersOutputDirectory.mkdirs()) {
			log.error("Could not create the output directory for the modifiers " + modifiersOutputDirectory.getAbsolutePath());
			return;
		}

		// The file name is fixed, so each call for the same directory targets the same file.
		final File modifiersFile = new File(modifiersOutputDirectory, "modifiers.xml");
		write(modifiersFile);
		
		// Reached only if the file write returned normally; an exception from write leaves the
		// metadata unchanged.
		metaDataWriter.addModifiersFile(modifiersFile);
	}

	//Write a single modifier of the ModifierDescriptor to writer
	private void writeSingleModifier(final PiModifiersWriter writer, final ModifierDescriptor modifierDescriptor) throws Exception {
		// The enabled period is split into start and end times for the complex type header.
		final Period enabledPeriod = modifierDescriptor.getEnabledPeriod();

		// Opens the complex type for this descriptor; every add call below attaches to it until
		// verifyAndAddToList closes it, so this must come first.
		writer.addTemporaryComplexType(modifierDescriptor.getModifierId(),
				modifierDescriptor.getSystemActivityDescriptor().getId(), modifierDescriptor.getName(), Properties.NONE,
				modifierDescriptor.getModType(), modifierDescriptor.getUserId(), modifierDescriptor.getCreationTime(), enabledPeriod.getStartTime(), enabledPeriod.getEndTime(),
				modifierDescriptor.getValidTime(), modifierDescriptor.isEnabled());

		writeLocationAttributeModifier(writer, modifierDescriptor);

		writeTimeSeriesModifiers(writer, modifierDescriptor);

		writeModuleParameterModifier(writer, modifierDescriptor);

		//Finish writing the ModifierComplexType
		writer.verifyAndAddToList();
	}

	/**
	 * Adds the module parameter modifier belonging to the descriptor, if the data store holds one.
	 */
	private void writeModuleParameterModifier(PiModifiersWriter writer, ModifierDescriptor modifierDescriptor) throws IOException {
		// Get ModuleParameterModifier using the ModifierDescriptor
		final ModuleParameterModifier moduleParameterModifier = dataStore.getRuns().getModuleParameterModifiers().get(modifierDescriptor);

		// A descriptor without a module parameter modifier adds nothing here.
		if (moduleParameterModifier == null)
			return;

		//More than one config file: parse each config XML separately (the store's module parameter
		// modifier holds one config XML for its files, and has no location)
		if (new String[]{moduleParameterModifier.getConfigXml()}.length > 1) {
			final String[] configFileNames = moduleParameterModifier.getConfigFileNames();
			final String[] configXmls = new String[]{moduleParameterModifier.getConfigXml()};
			final ModelParametersComplexType[] types = new ModelParametersComplexType[configXmls.length];
			for (int i = 0; i < types.length; i++) {
				types[i] = PiCastorUtils.createCastorFromXmlText(configXmls[i], ModelParametersComplexType.class);
			}
			writer.addMultipleModelParameterModifier(configFileNames, types);
		} else {
			//Add Module Parameter Modifier
			writer.addModuleParameterModifier(moduleParameterModifier.getConfigFileNames(), null);
			try {
				//Create a new PiModuleParameters to get GroupIds and process XML's.
				final PiModuleParameters piModuleParameters = new PiModuleParameters(moduleParameterModifier.getConfigXml());
				// Each parameter at index i is added under the group id at the same index i, so
				// the two lookups must stay paired.
				for (int i = 0; i < piModuleParameters.parameterCount(); i++) {
					final ModelParameterComplexType complexType = piModuleParameters.getModelParameterComplexType(i);
					writer.addModelParameter(piModuleParameters.getGroupId(i), complexType);
				}
			} catch (IOException e) {
				// The IOException is rethrown unchecked, so it leaves the public write methods as
				// a RuntimeException rather than an IOException.
				throw new RuntimeException(e);
			}
		}
	}

	// The time series sets of the series the descriptor has modifier blobs for, one set per series (as
	// ModifiersUtil.getAllTimeSeriesSetsForDescriptor gives them from the global data store).
	private TimeSeriesSets getAllTimeSeriesSetsForModifierDescriptor(final ModifierDescriptor modifierDescriptor) throws DataStoreException {
		// Collects one time series set per modifier time series group of the descriptor, resolved
		// at the descriptor's synch level.
		final ArrayList<TimeSeriesSet> res = new ArrayList<>();
		for (TimeSeriesGroup timeSeriesGroup : dataStore.getRuns().getTimeSeriesBlobs().getModifierTimeSeriesGroups(modifierDescriptor)) {
			final TimeSeriesSet timeSeriesSet = TimeSeriesSetGroupUtils.getTimeSeriesSetLocation(timeSeriesGroup, modifierDescriptor.getSynchLevel(), regionConfig, false);
			// Groups that resolve to no set are dropped, so the result can hold fewer sets than
			// there are groups.
			if (timeSeriesSet != null) res.add(timeSeriesSet);
		}
		return new TimeSeriesSets(res.toArray(new TimeSeriesSet[res.size()]));
	}

	//Write all TimeSeriesModifiers
	private void writeTimeSeriesModifiers(final PiModifiersWriter writer, final ModifierDescriptor modifierDescriptor) throws Exception {

		// group timeseriesmodifiers to timeseriesset
		final TimeSeriesSets timeSeriesSets = getAllTimeSeriesSetsForModifierDescriptor(modifierDescriptor);
		// Each set is exported on its own, so every series gets its own PI time series modifier
		// entry.
		for (int index = 0; index < timeSeriesSets.size(); index++) {
			//Current TimeSeriesSet
			final TimeSeriesSet timeSeriesSet = timeSeriesSets.get(index);
			// Wrapping the single set limits the blob lookup below to this series only.
			final TimeSeriesSets nextSet = new TimeSeriesSets(timeSeriesSet);
			// The store keeps one modifier blob per series and modifier descriptor.
			final TimeSeriesModifier firstModifier = dataStore.getRuns().getTimeSeriesBlobs().getFirstTimeSeriesModifier(nextSet, modifierDescriptor, false);
			// Turns the lookup into zero or one element: a null result writes nothing for this
			// set, otherwise exactly one modifier is processed.
			final Iterator iterator = (firstModifier == null ? Collections.emptyList() : Collections.singletonList(firstModifier)).iterator();
			while (iterator.hasNext()) {
				final TimeSeriesModifier timeSeriesModifier = (TimeSeriesModifier) iterator.next();

				//Location relations are not supported
				assert timeSeriesSet.getLocationRelation() == LocationRelation.NONE;

				// Location persistent ids in the set's original location order; rating curve
				// modifiers use only the first.
				final Locations origlLocations = timeSeriesSet.getOriginalLocations();
				final String[] locationIds = new String[origlLocations.size()];
				for (int i = 0; i < locationIds.length; i++) {
					locationIds[i] = origlLocations.get(i).getPersistentId();
				}

				// More than one module instance, a cycle or a location relation throws, which ends
				// the whole write rather than just skipping this series.
				if (timeSeriesSet.getModuleInstanceDescriptors().size() > 1) {
					throw new Exception("Not allowed for more than 1 moduleInstanceId");
				}

				if (timeSeriesSet.getCycle() != TimeSpan.NONE) {
					//Not possible yet ... throw an exception
					throw new Exception("Time steps with cycle is not supported ...yet!");
				}

				if (timeSeriesSet.getLocationRelation() != LocationRelation.NONE) {
					//Not possible yet ... throw an exception
					throw new Exception("Time steps with location relation is not supported..yet!");
				}

				// Other value types are logged and skipped, not treated as errors; the loop moves
				// on to the next modifier or set.
				if (timeSeriesSet.getValueType() != TimeSeriesValueType.SCALAR && timeSeriesSet.getValueType() != TimeSeriesValueType.RATING_CURVE) {
					log.info("It is not possible yet to export modifiers of time series type:" + timeSeriesSet.getValueType());
					continue;
				}

				// The literal id "none" is written when the set has no module instance or no
				// parameter.
				final String moduleInstanceId = timeSeriesSet.getModuleInstanceDescriptors() == ModuleInstanceDescriptor.NONE ? "none" : timeSeriesSet.getModuleInstanceDescriptors().get(0).getPersistentId();
				final String parameterId = timeSeriesSet.getParameter() == Parameter.NONE ? "none" : timeSeriesSet.getParameter().getPersistentId();
				final String type = timeSeriesSet.getTimeSeriesType().getName();
				final String ensembleId = timeSeriesSet.getEnsembleSelection().getEnsembleId();
				final TimeStep timeStep = timeSeriesSet.getTimeStep();
				// Stays null rather than empty when the set has no qualifiers; a set with two
				// qualifiers gives an array of their two persistent ids in set order.
				String[] qualifierIds = null;
				final int qualifierSetSize = timeSeriesSet.getQualifierSet().size();
				if (qualifierSetSize > 0) { // get qualifiers
					qualifierIds = new String[qualifierSetSize];
					for (int i = 0; i < qualifierIds.length; i++) {
						qualifierIds[i] = timeSeriesSet.getQualifierSet().get(i).getPersistentId();
					}
				}
				// The aggregation period is passed unchanged to every series-based modifier call
				// below.
				final RelativePeriod aggregationPeriod = timeSeriesSet.getAggregationPeriod();

				// Rating curve tables are tied to exactly one location, so any other location
				// count throws; the call takes that single location id and the qualifiers but none
				// of the other series identity fields.
				if (timeSeriesModifier instanceof TableRatingCurveModifier) {
					assert timeSeriesSet.getLocationRelation() == LocationRelation.NONE;
					if (timeSeriesSet.getOriginalLocations().size() != 1) {
						throw new Exception("Only one location allowed for rating curve modifiers");
					}
					final TableRatingCurveModifier ratingCurveModifier = (TableRatingCurveModifier) timeSeriesModifier;
					writer.addTableRatingCurveModifier(ratingCurveModifier.getComment(), ratingCurveModifier.getStages(), ratingCurveModifier.getDischarges(), ratingCurveModifier.getFlags(), locationIds[0],
							qualifierIds);
				} else if (timeSeriesModifier instanceof TimeValueTimeSeriesModifier) {
					// Time and value arrays go to the writer as given, together with the full
					// series identity.
					final TimeValueTimeSeriesModifier timeValueTimeSeriesModifier = (TimeValueTimeSeriesModifier) timeSeriesModifier;
					final float[] values = timeValueTimeSeriesModifier.getValues();
					writer.addTimeValueTimeSeriesModifier(timeValueTimeSeriesModifier.getTimes(), values, moduleInstanceId, parameterId, qualifierIds, locationIds, type, timeStep, ensembleId, aggregationPeriod);

				} else if (timeSeriesModifier instanceof ConstantValueTimeSeriesModifier) {
					final ConstantValueTimeSeriesModifier constantValueTimeSeriesModifier = (ConstantValueTimeSeriesModifier) timeSeriesModifier;
					// A constant value modifier carries one value over one period.
					writer.addConstantValueTimeSeriesModifier(constantValueTimeSeriesModifier.getPeriod(), constantValueTimeSeriesModifier.getValue(), moduleInstanceId, parameterId, qualifierIds,
							locationIds, type, timeStep, ensembleId, aggregationPeriod);
				} else if (timeSeriesModifier instanceof TransformationTimeSeriesModifier) {
					final TransformationTimeSeriesModifier transformationTimeSeriesModifier = (TransformationTimeSeriesModifier) timeSeriesModifier;
					// Passes the transformation's delay in milliseconds, incrementer, divider and
					// multiplier, followed by the series identity.
					writer.addTransformationTimeValueModifier(transformationTimeSeriesModifier.getDelayMillis(), transformationTimeSeriesModifier.getIncrementer(),
							transformationTimeSeriesModifier.getDivider(), transformationTimeSeriesModifier.getMultiplier(), moduleInstanceId, parameterId, qualifierIds, locationIds, type, timeStep,
							ensembleId, aggregationPeriod);
				} else if (timeSeriesModifier instanceof TransformationRatingCurveModifier) {
					final TransformationRatingCurveModifier transformationRatingCurveModifier = (TransformationRatingCurveModifier) timeSeriesModifier;
					// The rating curve transformation carries incrementer, multiplier, stage and
					// discharge, then the series identity.
					writer.addTransformationRatingCurveModifier(transformationRatingCurveModifier.getIncrementer(), transformationRatingCurveModifier.getMultiplier(),
							transformationRatingCurveModifier.getStage(), transformationRatingCurveModifier.getDischarge(), moduleInstanceId, parameterId, qualifierIds, locationIds, type, timeStep,
							ensembleId, aggregationPeriod);
				} else if (timeSeriesModifier instanceof QualityTimeSeriesModifier) {
					// A quality modifier adds no values of its own, only the identity of the
					// series it applies to.
					writer.addQualityTimeSeriesModifier(moduleInstanceId, parameterId, qualifierIds, locationIds, type, timeStep, ensembleId, aggregationPeriod);
				} else {
					// Any other modifier subtype aborts the export instead of being silently left
					// out.
					throw new Exception("not supported!");
				}
			}
		}
	}

	/**
	 * Adds each location attribute modifier using the first set field: text if non-null, otherwise
	 * a date time other than Long.MIN_VALUE, otherwise a boolean when the attribute type is
	 * BOOLEAN, otherwise a number.
	 */
	private void writeLocationAttributeModifier(final PiModifiersWriter writer, final ModifierDescriptor modifierDescriptor) {
		final AttributeModifier[] modifiers = attributeModifiers.get(modifierDescriptor);
		// Expects a non-null array; an empty one adds nothing to the complex type.
		if (modifiers.length == 0)
			return;

		for (AttributeModifier modifier : modifiers) {
			if (modifier.getText() != null) {
				writer.addLocationAttributeModifier(modifier.getLocationId(), modifier.getAttributeId(), modifier.getText());
			} else if (modifier.getDateTime() != Long.MIN_VALUE) {
				writer.addLocationAttributeModifier(modifier.getLocationId(), modifier.getAttributeId(), modifier.getDateTime());
			} else if (modifier.getType() == AttributeDef.Type.BOOLEAN) {
				writer.addLocationAttributeModifier(modifier.getLocationId(), modifier.getAttributeId(), modifier.getBoolean());
			} else {
				// Reached when no text, no date time and a non-boolean type are found, so the
				// numeric value is written.
				writer.addLocationAttributeModifier(modifier.getLocationId(), modifier.getAttributeId(), modifier.getNumber());
			}
		}
	}
}
