/*
 * Turns a PI modifiers XML document, read from a file or from text through Castor, into an array
 * of PiModifier objects. read() walks the modifiers in document order and fills a
 * PiModifier.Builder with the fields every modifier shares. It then tests the modifier's choice
 * element in a fixed order and hands it to at most one type-specific handler, which adds its own
 * part and builds the result. The handlers convert Castor time series sets with the shared
 * getTimeStep and getAggregationPeriod helpers. A time step given by id is looked up in the
 * TimeStepsResource, so setTimeStepsResource must be called before read() for such documents.
 * Dates are read in GMT throughout.
 */
package nl.ixvodex.fews.pi;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.TimeZone;

import nl.ixvodex.fews.castor.pi.ArchiveTimeSeriesSetComplexType;
import nl.ixvodex.fews.castor.pi.ConfigFileParametersGroupComplexType;
import nl.ixvodex.fews.castor.pi.ConstantValueTimeSeriesModifierComplexType;
import nl.ixvodex.fews.castor.pi.LocationAttributeModifierComplexType;
import nl.ixvodex.fews.castor.pi.ModelParameterComplexType;
import nl.ixvodex.fews.castor.pi.ModelParametersComplexType;
import nl.ixvodex.fews.castor.pi.ModifierComplexType;
import nl.ixvodex.fews.castor.pi.ModifierComplexTypeChoice;
import nl.ixvodex.fews.castor.pi.ModifierModelParameterGroupComplexType;
import nl.ixvodex.fews.castor.pi.ModifiersComplexType;
import nl.ixvodex.fews.castor.pi.ModuleParameterModifierComplexType;
import nl.ixvodex.fews.castor.pi.MultipleModelModuleParameterModifierComplexType;
import nl.ixvodex.fews.castor.pi.RelativePeriodComplexType;
import nl.ixvodex.fews.castor.pi.TableRatingCurveModifierComplexType;
import nl.ixvodex.fews.castor.pi.TimeSeriesModifierComplexType;
import nl.ixvodex.fews.castor.pi.TimeValueComplexType;
import nl.ixvodex.fews.castor.pi.TransformationRatingCurveModifierComplexType;
import nl.ixvodex.fews.castor.pi.TransformationTimeSeriesModifierComplexType;
import nl.ixvodex.fews.pi.modelparameters.PiModelParameter;
import nl.ixvodex.fews.pi.modelparameters.PiModelParameterGroup;
import nl.ixvodex.fews.pi.modelparameters.PiModelParameters;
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
import nl.ixvodex.util.Period;
import nl.ixvodex.util.Properties;
import nl.ixvodex.util.RelativePeriod;
import nl.ixvodex.util.timeseries.Quality;
import nl.ixvodex.util.timeseries.SimpleEquidistantTimeStep;
import nl.ixvodex.util.timeseries.TimeStep;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.exolab.castor.xml.ValidationException;

/**
 * The document is parsed once in a constructor; read() only reads that tree, so it can be called
 * again and each call converts the modifiers anew.
 */
public class PiModifiersReader {
	private static final Logger log = LogManager.getLogger();

	/**
	 * Castor tree from the constructor; nothing in this class changes it after construction.
	 */
	private final ModifiersComplexType modifiersComplexType;
	/**
	 * Shared GMT zone used by getTimeStep and by the time-value and location attribute dates;
	 * other conversions call TimeZone.getTimeZone("GMT") directly, which gives the same zone.
	 */
	private static final TimeZone timeZone = TimeZone.getTimeZone("GMT");
	/**
	 * Stays null until setTimeStepsResource is called; while null, getTimeStep logs an error and
	 * returns null for any time series set that names its time step by id.
	 */
	private TimeStepsResource timeStepsResource = null;

	/**
	 * Parsing happens here, once; an IOException from PiCastorUtils.unmarshal reaches the caller
	 * instead of surfacing later in read().
	 */
	public PiModifiersReader(File file) throws IOException {
		this.modifiersComplexType = PiCastorUtils.unmarshal(file, ModifiersComplexType.class);
	}

	/**
	 * Same as the file constructor but parses XML held in memory; any IOException from the
	 * conversion goes to the caller.
	 */
	public PiModifiersReader(String modifiersXMLString) throws IOException {
		this.modifiersComplexType = PiCastorUtils.createCastorFromXmlText(modifiersXMLString, ModifiersComplexType.class);
	}

	/**
	 * Only consulted lazily inside getTimeStep, so it must be in place before read() runs, not
	 * before construction.
	 */
	public void setTimeStepsResource(TimeStepsResource timeStepsResource) {
		this.timeStepsResource = timeStepsResource;
	}

	/**
	 * Converts each modifier on its own. A slot stays null when its handler throws or when its
	 * choice matches no branch, and the array goes through PiModifier.clasz.removeNull before it
	 * is returned.
	 */
	public PiModifier[] read() {
		PiModifier[] modifiers = new PiModifier[this.modifiersComplexType.getModifierCount()];
		// Not a TimeStep object but a point in time, used to anchor the time steps of modifier
		// kinds that carry no start time of their own.
		long timeStep;
		for (int i = 0; i < modifiers.length; i++) {

			ModifierComplexType modifierComplexType = this.modifiersComplexType.getModifier(i);
			//create common PiModifier fields
			String modifierId = modifierComplexType.getName();
			Properties properties = PiCastorUtils.createPropertiesFromCastor(modifierComplexType.getUserDefinedDescriptions(), "");
			String modifierTypeString = modifierComplexType.getModifierType();
			String userId = modifierComplexType.getUserId();
			// The creation time is converted without a null check, unlike the valid time and start
			// time below, which are only read when present.
			long creationTime = PiCastorUtils.getDateTime(modifierComplexType.getCreationTime(), TimeZone.getTimeZone("GMT"));

			// The builder gets the fields every modifier shares; optional fields are added below
			// only when present, and the chosen handler adds the type-specific part and calls
			// build().
			PiModifier.Builder builder =  new PiModifier.Builder(modifierId,
					properties,
					modifierTypeString,
					userId,
					creationTime,
					modifierComplexType.getEnabled());

			if (modifierComplexType.getValidTime()!=null) {
				long validTime = PiCastorUtils.getDateTime(modifierComplexType.getValidTime(), TimeZone.getTimeZone("GMT"));
				builder = builder.validTime(validTime);
			}

			Period period = null;
			// A start time alone decides whether a period is set; getPeriod fills a missing end
			// time with the start.
			if (modifierComplexType.getStartTime()!=null) {
				period = getPeriod(modifierComplexType);
				builder = builder.period(period);
			}


			// Primary keys are set only when a system activity descriptor id exists, and they pair
			// it with the modifier id.
			if (modifierComplexType.getSystemActivityDescriptorId()!=null) {
				builder = builder.primaryKeys(modifierComplexType.getModifierId(), modifierComplexType.getSystemActivityDescriptorId());
			}
			// The try covers both the anchor time and every handler, so a ValidationException or
			// RuntimeException from one modifier is logged and skipped without stopping the loop
			// over the others.
			try {
				// Anchor time is the period start when a period was given, otherwise the value
				// SimpleEquidistantTimeStep.DAY.nextTime returns for the creation time. Only the
				// transformation rating curve, quality and transformation time series branches use
				// it.
				timeStep = period!=null?period.getStartTime():SimpleEquidistantTimeStep.DAY.nextTime(creationTime);
				// Branches are tested in this order and the first match wins, so a choice holding
				// several modifier kinds would be read only as the earliest kind listed here.
				if (modifierComplexType.getModifierComplexTypeChoice().getLocationAttributeModifierCount()>0) {
					modifiers[i] = processLocationAttributeModifiers(builder, modifierComplexType.getModifierComplexTypeChoice());
				} else if (modifierComplexType.getModifierComplexTypeChoice().getTableRatingCurveModifier()!=null) {
					modifiers[i] = processTableRatingCurves(builder, modifierComplexType.getModifierComplexTypeChoice());
				} else if (modifierComplexType.getModifierComplexTypeChoice().getTimeValueTimeSeriesModifierCount()>0) {
					modifiers[i] = processTimeValueModifiers(builder, modifierComplexType.getModifierComplexTypeChoice());
				} else if (modifierComplexType.getModifierComplexTypeChoice().getConstantValueTimeSeriesModifierCount()>0) {
					modifiers[i] = processConstantValueModifier(builder, modifierComplexType.getModifierComplexTypeChoice());
				} else if (modifierComplexType.getModifierComplexTypeChoice().getModuleParameterModifier()!=null) {
					modifiers[i] = processModuleParameterModifier(builder, modifierComplexType.getModifierComplexTypeChoice());
				} else if (modifierComplexType.getModifierComplexTypeChoice().getTransformationRatingCurveModifier()!=null) {
					// Gets the modifier period, or a zero-length period at the derived start when
					// none is given, because its time step is anchored at the period start.
					modifiers[i] = processTransformationRatingCurveModifier(builder, modifierComplexType.getModifierComplexTypeChoice(), period != null ? period : new Period(timeStep, timeStep));
				} else if (modifierComplexType.getModifierComplexTypeChoice().getQualityTimeSeriesModifier()!=null) {
					// The quality modifier has no start time of its own, so its time step is
					// anchored at the anchor time.
					modifiers[i] = processQualityTimeSeriesModifier(builder, modifierComplexType.getModifierComplexTypeChoice(), timeStep);
				} else if (modifierComplexType.getModifierComplexTypeChoice().getTransformationTimeSeriesModifierCount()>0) {
					// All transformation items of this modifier get the same anchor time.
					modifiers[i] = processTransformationTimeSeriesModifiers(builder, modifierComplexType.getModifierComplexTypeChoice(), timeStep);
				} else if (modifierComplexType.getModifierComplexTypeChoice().getMultipleModelModuleParameterModifier()!=null) {
					modifiers[i] = processMultipleModelModuleParameterModifier(builder, modifierComplexType.getModifierComplexTypeChoice());
				}
			} catch (Exception e) {
				// The modifier id identifies the failing modifier in the log; modifiers[i] stays
				// null.
				log.error("Error while reading modifier "+modifierId, e);
			}
		}
		// The array still holds null slots for failed or unmatched modifiers when it is handed to
		// removeNull.
		return PiModifier.clasz.removeNull(modifiers);
	}

	/**
	 * Reads the single transformation rating curve and anchors its time step at the period start;
	 * read() supplies a period even when the modifier has none.
	 */
	private PiModifier processTransformationRatingCurveModifier(PiModifier.Builder builder, ModifierComplexTypeChoice modifierComplexTypeChoice, Period period) throws ValidationException {
		TransformationRatingCurveModifierComplexType transformationRatingCurveModifierComplexType = modifierComplexTypeChoice.getTransformationRatingCurveModifier();
		float incrementer = transformationRatingCurveModifierComplexType.getIncrementer();
		float multiplier = transformationRatingCurveModifierComplexType.getMultiplier();
		float stage = transformationRatingCurveModifierComplexType.getStage();
		float discharge = transformationRatingCurveModifierComplexType.getDischarge();
		ArchiveTimeSeriesSetComplexType timeSeriesSetComplexType = transformationRatingCurveModifierComplexType.getTimeSeriesSet();
		TimeStep timeStep = getTimeStep(timeSeriesSetComplexType, period.getStartTime());
		RelativePeriod aggregationPeriod = getAggregationPeriod(timeSeriesSetComplexType);
		builder.piTransformationRatingCurveModifier(
				new PiTransformationRatingCurveModifier(incrementer,
						multiplier,
						stage,
						discharge,
						timeSeriesSetComplexType.getModuleInstanceId(),
						timeSeriesSetComplexType.getParameterId(),
						timeSeriesSetComplexType.getQualifierId(),
						timeSeriesSetComplexType.getLocationId(),
						timeSeriesSetComplexType.getTimeSeriesType().toString(),
						timeStep,
						timeSeriesSetComplexType.getEnsembleId(),
						aggregationPeriod));
		return builder.build();
	}

	/**
	 * Copies each entry's parameter file and raw Castor parameter group into two arrays with
	 * matching indexes, so element i of one belongs to element i of the other. The groups are
	 * handed on as Castor objects, while processModuleParameterModifier converts its groups into
	 * PiModelParameter objects.
	 */
	private static PiModifier processMultipleModelModuleParameterModifier(PiModifier.Builder builder, ModifierComplexTypeChoice modifierComplexTypeChoice) {
		MultipleModelModuleParameterModifierComplexType multipleModelModuleParameterModifierComplexType = modifierComplexTypeChoice.getMultipleModelModuleParameterModifier();
		int modelCount = multipleModelModuleParameterModifierComplexType.getModuleParameterModifierCount();
		String[] moduleParameterFiles = new String[modelCount];
		ModelParametersComplexType[] modelParametersComplexTypes = new ModelParametersComplexType[modelCount];
		for (int i = 0; i < modelCount; i++) {
			ConfigFileParametersGroupComplexType configFileParametersGroupComplexType = multipleModelModuleParameterModifierComplexType.getModuleParameterModifier(i);
			moduleParameterFiles[i] = configFileParametersGroupComplexType.getModuleParameterFile();
			modelParametersComplexTypes[i] = configFileParametersGroupComplexType.getModifierParametersGroup();
		}
		return builder.piMultipleModelParametersModifier(new PiMultipleModelParameterModifier(moduleParameterFiles,modelParametersComplexTypes)).build();
	}

	/**
	 * Converts every parameter group of a single module parameter modifier into a
	 * PiModelParameterGroup, keeping the XML order of groups and of parameters within each group.
	 */
	private static PiModifier processModuleParameterModifier(PiModifier.Builder builder, ModifierComplexTypeChoice modifierComplexTypeChoice) {
		ModuleParameterModifierComplexType moduleParameterModifierComplexType = modifierComplexTypeChoice.getModuleParameterModifier();
		String locationId = moduleParameterModifierComplexType.getLocationId();
		String[] moduleParameterFiles = moduleParameterModifierComplexType.getModuleParameterFile();

		ArrayList<PiModelParameterGroup> piModelParameterGroups = new ArrayList<>();
		for (int i = 0; i < moduleParameterModifierComplexType.getModifierParametersGroupCount(); i++) {
			ModifierModelParameterGroupComplexType modifierModelParameterGroupComplexType = moduleParameterModifierComplexType.getModifierParametersGroup(i);

			// Each group is marked valid for any period. It is created before its parameters
			// because each parameter is built with a reference to its group; the parameters are
			// attached afterwards with setModelParameters.
			PiModelParameterGroup pimodelParameterGroup = new PiModelParameterGroup(
					modifierModelParameterGroupComplexType.getId(),
					PiPeriodCondition.ANY_PERIOD);

			PiModelParameter[] piModelParameters = new PiModelParameter[modifierModelParameterGroupComplexType.getParameterCount()];
			for (int j = 0; j < modifierModelParameterGroupComplexType.getParameterCount(); j++) {
				ModelParameterComplexType modelParameterComplexType = modifierModelParameterGroupComplexType.getParameter(j);
				// The IOException is rethrown unchecked; read() catches it and drops the whole
				// modifier, not only this parameter.
				try {
					piModelParameters[j] = PiModelParameter.createFromCastor(modelParameterComplexType,
							TimeZone.getTimeZone("GMT"),
							pimodelParameterGroup);
				} catch (IOException e) {
					throw new RuntimeException(e);
				}
			}
			pimodelParameterGroup.setModelParameters(new PiModelParameters(piModelParameters));

			piModelParameterGroups.add(pimodelParameterGroup);
		}

		return builder.piModuleParameterModifier(new PiModuleParameterModifiers(locationId, moduleParameterFiles, piModelParameterGroups)).build();
	}

	/**
	 * Each constant value item carries its own start and end, which form its period and anchor its
	 * time step; read()'s anchor time is not used here.
	 */
	private PiModifier processConstantValueModifier(PiModifier.Builder builder, ModifierComplexTypeChoice modifierComplexTypeChoice) throws ValidationException {
		PiConstantValueTimeSeriesModifier[] piConstantValueTimeSeriesModifiers = new PiConstantValueTimeSeriesModifier[modifierComplexTypeChoice.getConstantValueTimeSeriesModifierCount()];
		for (int i = 0;i<modifierComplexTypeChoice.getConstantValueTimeSeriesModifierCount();i++) {
			ConstantValueTimeSeriesModifierComplexType timeSeriesModifierComplexType = modifierComplexTypeChoice.getConstantValueTimeSeriesModifier(i);
			ArchiveTimeSeriesSetComplexType timeSeriesSetComplexType = timeSeriesModifierComplexType.getTimeSeriesSet();

			long startTime = PiCastorUtils.getDateTime(timeSeriesModifierComplexType.getStartTime(), TimeZone.getTimeZone("GMT"));
			long endTime = PiCastorUtils.getDateTime(timeSeriesModifierComplexType.getEndTime(), TimeZone.getTimeZone("GMT"));
			TimeStep timeStep = getTimeStep(timeSeriesSetComplexType, startTime);
			RelativePeriod aggregationPeriod = getAggregationPeriod(timeSeriesSetComplexType);
			piConstantValueTimeSeriesModifiers[i] = new PiConstantValueTimeSeriesModifier(
					new Period(startTime, endTime),
					timeSeriesModifierComplexType.getValue(),
					timeSeriesSetComplexType.getModuleInstanceId(),
					timeSeriesSetComplexType.getParameterId(),
					timeSeriesSetComplexType.getQualifierId(),
					timeSeriesSetComplexType.getLocationId(),
					timeSeriesSetComplexType.getTimeSeriesType().toString(),
					timeStep,
					timeSeriesSetComplexType.getEnsembleId(),
					aggregationPeriod);
		}
		return builder.constantValueTimeSeriesModifier(piConstantValueTimeSeriesModifiers).build();
	}

	/**
	 * A missing aggregation period maps to RelativePeriod.NEVER rather than null. A malformed one
	 * throws ValidationException, which propagates through the handler to read().
	 */
	private RelativePeriod getAggregationPeriod(ArchiveTimeSeriesSetComplexType timeSeriesSetComplexType) throws ValidationException {
		RelativePeriodComplexType aggregationPeriodComplexType = timeSeriesSetComplexType.getAggregationPeriod();
		RelativePeriod aggregationPeriod = RelativePeriod.NEVER;
		if (aggregationPeriodComplexType!=null) {
			aggregationPeriod = PiCastorUtils.createRelativePeriodFromCastor(aggregationPeriodComplexType);
		}
		return aggregationPeriod;
	}

	/**
	 * Resolves a time step in one of two ways: an inline time step in the set is converted
	 * relative to startTime in GMT, otherwise the set's time step id is looked up in
	 * timeStepsResource. Failures are logged and return null instead of throwing, so the calling
	 * handler still builds its modifier, with a null time step.
	 */
	private TimeStep getTimeStep(ArchiveTimeSeriesSetComplexType timeSeriesSetComplexType, long startTime) {
		TimeStep timeStep;
		// An inline time step takes precedence, so the id branch is reached only when no inline
		// time step is present.
		if (timeSeriesSetComplexType.getArchiveTimeSeriesSetComplexTypeChoice().getTimeStep()!=null) {
			try {
				timeStep = PiCastorUtils.createTimeStepFromPiCastorAndStartTime(timeSeriesSetComplexType.getArchiveTimeSeriesSetComplexTypeChoice().getTimeStep(), startTime, PiModifiersReader.timeZone);
			} catch (ValidationException e) {
				// The conversion error is logged here and does not reach read(), so the modifier
				// is not dropped.
				log.error("Error when reading timestep from castor", e);
				return null;
			}
		} else {
			String timeStepId = timeSeriesSetComplexType.getArchiveTimeSeriesSetComplexTypeChoice().getTimeStepId();
			if (this.timeStepsResource==null) {
				log.error("Time step resource require");
				return null;
			}
			timeStep = this.timeStepsResource.get(timeStepId);
			// An unknown id is logged, and the resource's null result is returned as is.
			if (timeStep==null) {
				log.error("Unknown time step "+timeStepId);
			}
		}
		return timeStep;
	}

	/**
	 * Every item here uses the anchor time from read(), so all their time steps are anchored at
	 * the same moment.
	 */
	private PiModifier processTransformationTimeSeriesModifiers(PiModifier.Builder builder, ModifierComplexTypeChoice modifierComplexTypeChoice, long startTime) throws ValidationException {
		PiTransformationTimeSeriesModifier[] piTransformationTimeSeriesModifiers = new PiTransformationTimeSeriesModifier[modifierComplexTypeChoice.getTransformationTimeSeriesModifierCount()];
		for (int i = 0;i<modifierComplexTypeChoice.getTransformationTimeSeriesModifierCount();i++) {
			TransformationTimeSeriesModifierComplexType transformationTimeSeriesModifierComplexType = modifierComplexTypeChoice.getTransformationTimeSeriesModifier(i);
			ArchiveTimeSeriesSetComplexType timeSeriesSetComplexType = transformationTimeSeriesModifierComplexType.getTimeSeriesSet();

			float divider = transformationTimeSeriesModifierComplexType.getDivider();
			float incrementer = transformationTimeSeriesModifierComplexType.getIncrementer();
			float multiplier = transformationTimeSeriesModifierComplexType.getMultiplier();
			// The delay becomes the first constructor argument, and the factors follow in
			// multiplier, divider, incrementer order, which differs from the order they are read
			// in.
			long delay = transformationTimeSeriesModifierComplexType.getDelay();
			RelativePeriod aggregationPeriod = getAggregationPeriod(timeSeriesSetComplexType);
			TimeStep timeStep = getTimeStep(timeSeriesSetComplexType, startTime);

			piTransformationTimeSeriesModifiers[i] = new PiTransformationTimeSeriesModifier(
					delay,
					multiplier,
					divider,
					incrementer,
					timeSeriesSetComplexType.getModuleInstanceId(),
					timeSeriesSetComplexType.getParameterId(),
					timeSeriesSetComplexType.getQualifierId(),
					timeSeriesSetComplexType.getLocationId(),
					timeSeriesSetComplexType.getTimeSeriesType().toString(),
					timeStep,
					timeSeriesSetComplexType.getEnsembleId(),
					aggregationPeriod
			);
		}
		return builder.piTransformationTimeSeriesModifier(piTransformationTimeSeriesModifiers).build();
	}

	/**
	 * Each item lists explicit time-value pairs; the two arrays are filled in parallel, so
	 * values[j] belongs to dateTimes[j].
	 */
	private PiModifier processTimeValueModifiers(PiModifier.Builder builder, ModifierComplexTypeChoice modifierComplexTypeChoice) throws ValidationException {
		PiTimeValueTimeSeriesModifier[] piTimeValueTimeSeriesModifiers = new PiTimeValueTimeSeriesModifier[modifierComplexTypeChoice.getTimeValueTimeSeriesModifierCount()];
		for (int i = 0; i < modifierComplexTypeChoice.getTimeValueTimeSeriesModifierCount(); i++) {
			TimeSeriesModifierComplexType timeSeriesModifierComplexType = modifierComplexTypeChoice.getTimeValueTimeSeriesModifier(i);
			ArchiveTimeSeriesSetComplexType timeSeriesSetComplexType = timeSeriesModifierComplexType.getTimeSeriesSet();

			float[] values = new float[timeSeriesModifierComplexType.getTimeValueCount()];
			long[] dateTimes = new long[timeSeriesModifierComplexType.getTimeValueCount()];
			for (int j = 0; j < timeSeriesModifierComplexType.getTimeValueCount(); j++) {
				TimeValueComplexType timeValueComplexType = timeSeriesModifierComplexType.getTimeValue(j);
				values[j] = timeValueComplexType.getValue();
				// Date and time parts are combined in the shared GMT zone.
				dateTimes[j] = PiCastorUtils.getDateTime(timeValueComplexType.getDate(), timeValueComplexType.getTime(), timeZone);
			}
			
			RelativePeriod aggregationPeriod = getAggregationPeriod(timeSeriesSetComplexType);
			// The time step is anchored at the first listed time, not the earliest; pairs listed
			// at 06:00 then 00:00 anchor it at 06:00. With no pairs, dateTimes[0] throws
			// ArrayIndexOutOfBoundsException, which read() catches, dropping the whole modifier.
			TimeStep timeStep = getTimeStep(timeSeriesSetComplexType, dateTimes[0]);
			piTimeValueTimeSeriesModifiers[i] = new PiTimeValueTimeSeriesModifier(
					dateTimes,
					values,
					timeSeriesSetComplexType.getModuleInstanceId(),
					timeSeriesSetComplexType.getParameterId(),
					timeSeriesSetComplexType.getQualifierId(),
					timeSeriesSetComplexType.getLocationId(),
					timeSeriesSetComplexType.getTimeSeriesType().toString(),
					timeStep,
					timeSeriesSetComplexType.getEnsembleId(),
					aggregationPeriod);
		}
		return builder.timeValueTimeSeriesModifier(piTimeValueTimeSeriesModifiers).build();
	}

	/**
	 * Only the time series set is read from the quality modifier. The quality is fixed to
	 * Quality.UNRELIABLE whatever else the element holds, and the time step is anchored at the
	 * anchor time passed from read().
	 */
	private PiModifier processQualityTimeSeriesModifier(PiModifier.Builder builder, ModifierComplexTypeChoice modifierComplexTypeChoice, long startTime) throws ValidationException {
		ArchiveTimeSeriesSetComplexType timeSeriesSetComplexType = modifierComplexTypeChoice.getQualityTimeSeriesModifier().getTimeSeriesSet();
		RelativePeriod aggregationPeriod = getAggregationPeriod(timeSeriesSetComplexType);
		TimeStep timeStep = getTimeStep(timeSeriesSetComplexType, startTime);

		return builder.piQualityTimeSeriesModifier(
				new PiQualityTimeSeriesModifier(Quality.UNRELIABLE,
						timeSeriesSetComplexType.getModuleInstanceId(),
						timeSeriesSetComplexType.getParameterId(),
						timeSeriesSetComplexType.getQualifierId(),
						timeSeriesSetComplexType.getLocationId(),
						timeSeriesSetComplexType.getTimeSeriesType().toString(),
						timeStep,
						timeSeriesSetComplexType.getEnsembleId(),
						aggregationPeriod)).build();
	}



	/**
	 * Copies the stage, discharge and flag of every stage-discharge row into three arrays of equal
	 * length in row order; a table without rows gives three empty arrays.
	 */
	private static PiModifier processTableRatingCurves(PiModifier.Builder builder, ModifierComplexTypeChoice modifierComplexTypeChoice) {
		TableRatingCurveModifierComplexType tableRatingCurveModifierComplexType = modifierComplexTypeChoice.getTableRatingCurveModifier();
		String locationId = tableRatingCurveModifierComplexType.getLocationId();
		String[] qualifierId = tableRatingCurveModifierComplexType.getQualifierId();
		String ratingCurveComment = tableRatingCurveModifierComplexType.getRatingCurveComment();
		int arraySize = tableRatingCurveModifierComplexType.getStageDischargeCount();
		float[] stageArray = new float[arraySize];
		float[] dischargeArray = new float[arraySize];
		byte[] flagArray = new byte[arraySize];
		for (int i = 0; i < arraySize; i++) {
			stageArray[i] = tableRatingCurveModifierComplexType.getStageDischarge(i).getStage();
			dischargeArray[i] = tableRatingCurveModifierComplexType.getStageDischarge(i).getDischarge();
			// The byte cast keeps only the low eight bits, so a flag of 130 would be stored as
			// -126.
			flagArray[i] = (byte)tableRatingCurveModifierComplexType.getStageDischarge(i).getFlag();
		}
		return builder.piTableRatingCurveModifier(new PiTableRatingCurveModifier(ratingCurveComment, stageArray, dischargeArray, flagArray, locationId, qualifierId)).build();
	}

	/**
	 * Callers must have checked that a start time exists. A missing end time gives a zero-length
	 * period, so a start of 12:00 with no end yields the period 12:00 to 12:00.
	 */
	private static Period getPeriod(ModifierComplexType modifierComplexType) {
		long startTime = PiCastorUtils.getDateTime(modifierComplexType.getStartTime(), TimeZone.getTimeZone("GMT"));
		if (modifierComplexType.getEndTime()==null) {
			return new Period(startTime, startTime);
		}
		long endTime = PiCastorUtils.getDateTime(modifierComplexType.getEndTime(), TimeZone.getTimeZone("GMT"));
		return new Period(startTime, endTime);
	}

	/**
	 * Each location attribute becomes a typed modifier. The value kind is taken from the first
	 * present field in the order text, boolean, date; the number is used only when all three are
	 * null.
	 */
	private static PiModifier processLocationAttributeModifiers(PiModifier.Builder builder, ModifierComplexTypeChoice modifierComplexTypeChoice) {
		int locationAttributeModifierCount = modifierComplexTypeChoice.getLocationAttributeModifierCount();
		PiLocationAttributeModifier[] piLocationAttributeModifiers = new PiLocationAttributeModifier[locationAttributeModifierCount];
		for (int i = 0;i<locationAttributeModifierCount;i++) {
			LocationAttributeModifierComplexType locationAttributeModifierComplexType = modifierComplexTypeChoice.getLocationAttributeModifier(i);
			String attributeId = locationAttributeModifierComplexType.getAttributeId();
			String locationId = locationAttributeModifierComplexType.getLocationId();
			if (locationAttributeModifierComplexType.getText()!=null) {
				piLocationAttributeModifiers[i] = PiLocationAttributeModifier.createPiLocationAttributeModifier(locationId, attributeId, locationAttributeModifierComplexType.getText());
			} else if (locationAttributeModifierComplexType.getBoolean()!=null) {
				// Boolean.parseBoolean is true only for "true" in any letter case, so values such
				// as "1" or "yes" become false.
				boolean booleanValue = Boolean.parseBoolean(locationAttributeModifierComplexType.getBoolean());
				piLocationAttributeModifiers[i] = PiLocationAttributeModifier.createPiLocationAttributeModifier(locationId, attributeId, booleanValue);
			} else if (locationAttributeModifierComplexType.getDate()!=null) {
				// The date and time parts are combined in GMT into one long time value.
				long time = PiCastorUtils.getDateTime(locationAttributeModifierComplexType.getDate(), locationAttributeModifierComplexType.getTime(), timeZone);
				piLocationAttributeModifiers[i] = PiLocationAttributeModifier.createPiLocationAttributeModifier(locationId, attributeId, time);
			} else {
				// Reached only when text, boolean and date are all null; the number is passed on
				// without a check of its own.
				piLocationAttributeModifiers[i] = PiLocationAttributeModifier.createPiLocationAttributeModifier(locationId, attributeId, locationAttributeModifierComplexType.getNumber());
			}
		}
		return builder.locationAttributeModifiers(piLocationAttributeModifiers).build();
	}
}
