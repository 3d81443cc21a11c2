/*
 * Collects modifier definitions into one in-memory Castor tree and marshals it as a "Modifiers"
 * document against pi_modifiers.xsd, either into a caller-supplied XML stream writer or into a
 * file. Building is stateful and ordered: the public addTemporaryComplexType starts a new current
 * modifier with an empty choice, the add methods hang their entries on that choice, and
 * verifyAndAddToList appends the current modifier to the list only if some entry is present. Every
 * time series based entry gets its time series set from one shared helper, and all date-times are
 * produced in GMT. Once the list is complete, write emits every appended modifier in the order it
 * was verified.
 */
package nl.ixvodex.fews.pi;

import java.io.File;
import java.io.IOException;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamWriter;

import nl.ixvodex.fews.castor.pi.ArchiveTimeSeriesSetComplexType;
import nl.ixvodex.fews.castor.pi.ArchiveTimeSeriesSetComplexTypeChoice;
import nl.ixvodex.fews.castor.pi.ConfigFileParametersGroupComplexType;
import nl.ixvodex.fews.castor.pi.ConstantValueTimeSeriesModifierComplexType;
import nl.ixvodex.fews.castor.pi.DateTimeComplexType;
import nl.ixvodex.fews.castor.pi.LocationAttributeModifierComplexType;
import nl.ixvodex.fews.castor.pi.LocationAttributeMultiValueModifierComplexType;
import nl.ixvodex.fews.castor.pi.LocationAttributeValueChoice;
import nl.ixvodex.fews.castor.pi.ModelParameterComplexType;
import nl.ixvodex.fews.castor.pi.ModelParametersComplexType;
import nl.ixvodex.fews.castor.pi.ModifierComplexType;
import nl.ixvodex.fews.castor.pi.ModifierComplexTypeChoice;
import nl.ixvodex.fews.castor.pi.ModifierModelParameterGroupComplexType;
import nl.ixvodex.fews.castor.pi.ModifiersComplexType;
import nl.ixvodex.fews.castor.pi.ModuleParameterModifierComplexType;
import nl.ixvodex.fews.castor.pi.MultipleModelModuleParameterModifierComplexType;
import nl.ixvodex.fews.castor.pi.QualityTimeSeriesModifierComplexType;
import nl.ixvodex.fews.castor.pi.RelativePeriodComplexType;
import nl.ixvodex.fews.castor.pi.StageDischargeRelationComplexType;
import nl.ixvodex.fews.castor.pi.TableRatingCurveModifierComplexType;
import nl.ixvodex.fews.castor.pi.TimeSeriesModifierComplexType;
import nl.ixvodex.fews.castor.pi.TimeStepComplexType;
import nl.ixvodex.fews.castor.pi.TimeValueComplexType;
import nl.ixvodex.fews.castor.pi.TransformationRatingCurveModifierComplexType;
import nl.ixvodex.fews.castor.pi.TransformationTimeSeriesModifierComplexType;
import nl.ixvodex.fews.castor.pi.TypicalProfileTimeSeriesModifierComplexType;
import nl.ixvodex.fews.castor.pi.types.QualityEnumStringType;
import nl.ixvodex.fews.castor.pi.types.TimeSeriesTypeEnumStringType;
import nl.ixvodex.fews.pi.modifiers.TimeStepsResource;
import nl.ixvodex.util.Arguments;
import nl.ixvodex.util.DateUtils;
import nl.ixvodex.util.FastGregorianCalendar;
import nl.ixvodex.util.Period;
import nl.ixvodex.util.Properties;
import nl.ixvodex.util.RelativePeriod;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.ThreadLocalCache;
import nl.ixvodex.util.TimeUnit;
import nl.ixvodex.util.TimeZoneUtils;
import nl.ixvodex.util.TimeZoneWrapper;
import nl.ixvodex.util.XmlUtils;
import nl.ixvodex.util.io.AutoCloseableXMLStreamWriter;
import nl.ixvodex.util.timeseries.TimeStep;

import org.exolab.castor.types.Date;
import org.exolab.castor.types.Time;
import org.exolab.castor.xml.ValidationException;

public final class PiModifiersWriter {
	/**
	 * One calendar per thread, reused by getCalendar for the header times; it starts in GMT with a
	 * US locale, and the second argument reports its shallow memory size to the cache.
	 */
	private static final ThreadLocalCache<FastGregorianCalendar> CALENDARS_THREAD_LOCAL = ThreadLocalCache.withInitial(()->new FastGregorianCalendar(TimeZoneUtils.GMT,
			Locale.US), calendar -> FastGregorianCalendar.clasz.getShallowMemorySize());
	/**
	 * The list that write marshals; only verifyAndAddToList appends to it.
	 */
	private final ModifiersComplexType modifiersComplexType;
	private final File file;
	private final XMLStreamWriter xmlStreamWriter;
	private final String virtualFileName;
	/**
	 * Fixed zone used for the header times and for the period bounds of constant value entries.
	 */
	private final TimeZone timeZone = TimeZoneUtils.GMT;
	/**
	 * Modifier being built; it is null until the public addTemporaryComplexType runs, and every
	 * add method dereferences it, so that call must come first.
	 */
	private ModifierComplexType currentModifierComplexType = null;
	/**
	 * Set by addModuleParameterModifier and used by addModelParameter to find or create parameter
	 * groups; starting a new modifier does not clear it.
	 */
	private ModuleParameterModifierComplexType currentModuleParameterComplexType = null;
	/**
	 * Optional; when set, any time step it has a configured id for is written by that id instead
	 * of in full.
	 */
	private TimeStepsResource timeStepsResource = null;

	/**
	 * Stream mode: write marshals into this writer, with virtualFileName passed to the marshaller
	 * as the document's name; file stays null.
	 */
	public PiModifiersWriter(final XMLStreamWriter xmlStreamWriter, final String virtualFileName) {
		this.xmlStreamWriter = xmlStreamWriter;
		this.virtualFileName = virtualFileName;
		this.modifiersComplexType = new ModifiersComplexType();
		this.file = null;
	}

	/**
	 * File mode: write opens the file itself; the stream writer stays null, which is what write
	 * tests to pick this mode.
	 */
	public PiModifiersWriter(final File file) {
		Arguments.require.notNull(file);
		this.file=file;
		this.xmlStreamWriter = null;
		this.virtualFileName = null;
		this.modifiersComplexType = new ModifiersComplexType();
	}

	/**
	 * Only affects time series sets built after this call; entries already added keep the form
	 * they were built with.
	 */
	public void setTimeStepsResource(final TimeStepsResource timeStepsResource) {
		this.timeStepsResource = timeStepsResource;
	}

	/**
	 * The mode is fixed by the constructor used: a non-null stream writer wins, otherwise the file
	 * is written.
	 */
	public void write() throws IOException {
		if (xmlStreamWriter!=null) {
			writeToXmlStream();
		} else {
			writeToFile();
		}
	}

	private void writeToXmlStream() throws IOException {
		// Same root element and schema as the file mode, so both modes produce the same document
		// shape.
		PiCastorUtils.marshal(xmlStreamWriter, virtualFileName, modifiersComplexType, "Modifiers", "pi_modifiers.xsd");
	}

	/**
	 * try-with-resources closes the writer and the stream even when marshalling fails. XMLStreamException is
	 * wrapped with its cause so callers only handle IOException.
	 */
	private void writeToFile() throws IOException {
		// The path serves both as the system id of the new XML writer and as the name handed to
		// the marshaller.
		final String path=file.getPath();
		try {
			// The stream is closed too: closing the XML writer leaves it open, and the file is only put in place when it closes.
			try (java.io.OutputStream out=PiUtils.newOutputStream(file); AutoCloseableXMLStreamWriter writer=XmlUtils.createStreamWriter(out, path)) {
				PiCastorUtils.marshal(writer, path, modifiersComplexType, "Modifiers", "pi_modifiers.xsd");
			}
		} catch (final XMLStreamException e) {
			// The message is copied so callers see the XML error text directly on the IOException,
			// with the original kept as cause.
			throw new IOException(e.getMessage(), e);
		}
	}

	/**
	 * Starts a new current modifier, replacing any previous one that was not passed to
	 * verifyAndAddToList; that one is then not written. The empty choice is attached before the
	 * private overload fills the header fields, and every later add call writes into this choice.
	 */
	public void addTemporaryComplexType(final int modifierId, final String systemActivityDescriptorId, final String name, final Properties properties, final String modifierType, final String userId,
										final long creationTime, final long startTime, final long endTime, final long validTime, final boolean enabled) {
		currentModifierComplexType = new ModifierComplexType();
		currentModifierComplexType.setModifierId(modifierId);
		currentModifierComplexType.setSystemActivityDescriptorId(systemActivityDescriptorId);
		ModifierComplexTypeChoice modifierComplexTypeChoice = new ModifierComplexTypeChoice();
		currentModifierComplexType.setModifierComplexTypeChoice(modifierComplexTypeChoice);
		addTemporaryComplexType(name, properties, modifierType, userId, creationTime, startTime, endTime, validTime, enabled);

	}

	/**
	 * Appends the current modifier only if its choice holds at least one entry of the kinds tested
	 * below; a modifier whose choice is empty is dropped silently. Count-based kinds can hold
	 * several entries, null-tested kinds hold one. Calling this twice for the same modifier
	 * appends the same object twice.
	 */
	public void verifyAndAddToList() {
		boolean arrayContainsModifier=false;
		final ModifierComplexTypeChoice modifierComplexTypeChoice = currentModifierComplexType.getModifierComplexTypeChoice();

		// Each test can only set the flag, never clear it, so one present kind is enough.
		if(modifierComplexTypeChoice.getConstantValueTimeSeriesModifierCount()>0)
			arrayContainsModifier=true;
		// The location attribute single-value and multi-value entries.
		if( modifierComplexTypeChoice.getLocationAttributeModifierCount()>0 || modifierComplexTypeChoice.getLocationAttributeMultiValueModifierCount()>0)
			arrayContainsModifier=true;
		if(modifierComplexTypeChoice.getTimeValueTimeSeriesModifierCount()>0)
			arrayContainsModifier=true;
		if(modifierComplexTypeChoice.getTypicalProfileTimeSeriesModifierCount()>0)
			arrayContainsModifier=true;
		if(modifierComplexTypeChoice.getModuleParameterModifier()!=null)
			arrayContainsModifier=true;
		if(modifierComplexTypeChoice.getTableRatingCurveModifier()!=null)
			arrayContainsModifier=true;
		if(modifierComplexTypeChoice.getTransformationTimeSeriesModifierCount()>0)
			arrayContainsModifier=true;
		if(modifierComplexTypeChoice.getTransformationRatingCurveModifier()!=null)
			arrayContainsModifier=true;
		if(modifierComplexTypeChoice.getQualityTimeSeriesModifier()!=null)
			arrayContainsModifier= true;
		if(modifierComplexTypeChoice.getTransformationTimeSeriesModifierCount()>0)
			arrayContainsModifier=true;
		if(modifierComplexTypeChoice.getMultipleModelModuleParameterModifier()!=null)
			arrayContainsModifier= true;

		// Inserting at the current count appends, so modifiers keep the order in which they were
		// verified.
		if (arrayContainsModifier)
			modifiersComplexType.addModifier(modifiersComplexType.getModifierCount(),currentModifierComplexType);

	}

	/**
	 * Replaces any module parameter entry on the current modifier and makes the new one the target
	 * for addModelParameter. Files are added in array order; an empty array gives an entry with a
	 * location but no files.
	 */
	public void addModuleParameterModifier(final String[] moduleParameterFiles, final String locationId){
		currentModuleParameterComplexType=new ModuleParameterModifierComplexType();
		currentModifierComplexType.getModifierComplexTypeChoice().setModuleParameterModifier(currentModuleParameterComplexType);
		currentModuleParameterComplexType.setLocationId(locationId);
		for(final String moduleParameterFile:moduleParameterFiles) {
			currentModuleParameterComplexType.addModuleParameterFile(moduleParameterFile);
		}
	}
	/**
	 * Pairs each parameter file with the group at the same index: with two files and three groups
	 * the third group is ignored, while fewer groups than files throws
	 * ArrayIndexOutOfBoundsException before anything is attached. The finished entry replaces any
	 * earlier one on the current modifier.
	 */
	public void addMultipleModelParameterModifier(final String[] moduleParameterFiles, final ModelParametersComplexType[] modifierParametersGroups) {
		MultipleModelModuleParameterModifierComplexType multipleModelModuleParameterModifier = new MultipleModelModuleParameterModifierComplexType();
		for (int i=0; i<moduleParameterFiles.length; i++) {
			ConfigFileParametersGroupComplexType configFileParametersGroup = new ConfigFileParametersGroupComplexType();
			configFileParametersGroup.setModifierParametersGroup(modifierParametersGroups[i]);
			configFileParametersGroup.setModuleParameterFile(moduleParameterFiles[i]);
			multipleModelModuleParameterModifier.addModuleParameterModifier(configFileParametersGroup);
		}
		currentModifierComplexType.getModifierComplexTypeChoice().setMultipleModelModuleParameterModifier(multipleModelModuleParameterModifier);
	}

	/**
	 * Adds to the module parameter entry most recently created by addModuleParameterModifier; the
	 * group is looked up by id or created.
	 */
	public void addModelParameter(final String groupId, final ModelParameterComplexType parameter){
		final ModifierModelParameterGroupComplexType modelParameterGroupComplexType = getModelParameterGroupComplexType(groupId);
		modelParameterGroupComplexType.addParameter(parameter);
	}

	/**
	 * Linear search by id using TextUtils.equals; when none matches, a new group with that id is
	 * appended, so a later call with the same id reuses it. Example: with groups "a" and "b"
	 * present, groupId "c" yields a third group "c".
	 */
	private ModifierModelParameterGroupComplexType getModelParameterGroupComplexType(final String groupId) {
		for (int i = 0; i< currentModuleParameterComplexType.getModifierParametersGroupCount(); ++i) {
			final ModifierModelParameterGroupComplexType modifierParametersGroup = currentModuleParameterComplexType.getModifierParametersGroup(i);
			if(TextUtils.equals(modifierParametersGroup.getId(), groupId)) {
				return modifierParametersGroup;
			}
		}
		final ModifierModelParameterGroupComplexType group = new ModifierModelParameterGroupComplexType();
		group.setId(groupId);
		currentModuleParameterComplexType.addModifierParametersGroup(group);
		return group;
	}

	/**
	 * Checks the required arguments first, so a call with a missing one adds nothing; qualifierIds
	 * and ensembleId may be null. The period's start and end are written as GMT date-times around
	 * the value, and each call appends one more constant value entry to the current modifier.
	 */
	public void addConstantValueTimeSeriesModifier( final Period period, final float value,
													final String moduleInstanceId, final String parameterId, final String[] qualifierIds, final String[] locationIds, final String timeSeriesType, final TimeStep timeStep,
													final String ensembleId, final RelativePeriod relativePeriod ) throws ValidationException {
		if (period==null){
			throw new IllegalArgumentException("period == null"); //$NON-NLS-1$
		}
		if (moduleInstanceId==null){
			throw new IllegalArgumentException("moduleInstanceId == null"); //$NON-NLS-1$
		}
		if (parameterId==null){
			throw new IllegalArgumentException("parameterId == null"); //$NON-NLS-1$
		}
		if (locationIds==null){
			throw new IllegalArgumentException("locationIds == null"); //$NON-NLS-1$
		}
		if (timeSeriesType==null){
			throw new IllegalArgumentException("timeSeriesType == null"); //$NON-NLS-1$
		}
		final ConstantValueTimeSeriesModifierComplexType constantValueTimeSeriesModifierComplexType=new ConstantValueTimeSeriesModifierComplexType();
		constantValueTimeSeriesModifierComplexType.setTimeSeriesSet(getArchiveTimeSeriesSetComplexType(moduleInstanceId, parameterId, qualifierIds, locationIds, timeSeriesType, timeStep, ensembleId, relativePeriod));
		constantValueTimeSeriesModifierComplexType.setStartTime(PiCastorUtils.createPiDateTime(period.getStartTime(), timeZone));
		constantValueTimeSeriesModifierComplexType.setEndTime(PiCastorUtils.createPiDateTime(period.getEndTime(), timeZone));
		constantValueTimeSeriesModifierComplexType.setValue(value);
		// The entry is attached only after its set and times are built, so an exception while
		// building leaves the choice unchanged.
		currentModifierComplexType.getModifierComplexTypeChoice().addConstantValueTimeSeriesModifier(
				constantValueTimeSeriesModifierComplexType);
	}

	/**
	 * Unlike the value-based methods it checks no arguments itself. The quality is always
	 * UNRELIABLE, and the single quality slot on the choice is replaced on each call.
	 */
	public void addQualityTimeSeriesModifier(String moduleInstanceId, String parameterId, String[] qualifierIds, String[] locationIds, String timeSeriesType, TimeStep timeStep,  String ensembleId, RelativePeriod relativePeriod){
		final ArchiveTimeSeriesSetComplexType archiveTimeSeriesSetComplexType = getArchiveTimeSeriesSetComplexType(moduleInstanceId, parameterId, qualifierIds, locationIds, timeSeriesType, timeStep, ensembleId, relativePeriod);
		final QualityTimeSeriesModifierComplexType qualityTimeSeriesModifierComplexType=new QualityTimeSeriesModifierComplexType();
		qualityTimeSeriesModifierComplexType.setTimeSeriesSet(archiveTimeSeriesSetComplexType);
		qualityTimeSeriesModifierComplexType.setQuality(QualityEnumStringType.UNRELIABLE);
		currentModifierComplexType.getModifierComplexTypeChoice().setQualityTimeSeriesModifier(
				qualityTimeSeriesModifierComplexType);
	}

	/**
	 * Stage, discharge, incrementer and multiplier are stored as given, with nothing computed; the
	 * single transformation rating curve slot is replaced on each call.
	 */
	public void addTransformationRatingCurveModifier(float incrementer, float multiplier, float stage, float discharge, String moduleInstanceId, String parameterId, String[] qualifierIds,
													 String[] locationIds, String timeSeriesType, TimeStep timeStep, String ensembleId, RelativePeriod relativePeriod){
		final ArchiveTimeSeriesSetComplexType archiveTimeSeriesSetComplexType = getArchiveTimeSeriesSetComplexType(moduleInstanceId, parameterId, qualifierIds, locationIds, timeSeriesType, timeStep, ensembleId, relativePeriod);
		TransformationRatingCurveModifierComplexType transformationRatingCurveModifierComplexType=new TransformationRatingCurveModifierComplexType();
		transformationRatingCurveModifierComplexType.setTimeSeriesSet(archiveTimeSeriesSetComplexType);
		transformationRatingCurveModifierComplexType.setDischarge(discharge);
		transformationRatingCurveModifierComplexType.setStage(stage);
		transformationRatingCurveModifierComplexType.setIncrementer(incrementer);
		transformationRatingCurveModifierComplexType.setMultiplier(multiplier);
		currentModifierComplexType.getModifierComplexTypeChoice().setTransformationRatingCurveModifier(transformationRatingCurveModifierComplexType);
	}

	/**
	 * Same required arguments as the other value-based methods; each call appends one
	 * transformation entry rather than replacing an earlier one.
	 */
	public void addTransformationTimeValueModifier(long delay, float incrementer, float divider, float multiplier, String moduleInstanceId, String parameterId, String[] qualifierIds,
												   String[] locationIds, String timeSeriesType, TimeStep timeStep, String ensembleId, RelativePeriod relativePeriod) throws ValidationException{
		if (moduleInstanceId==null){
			throw new IllegalArgumentException("moduleInstanceId == null"); //$NON-NLS-1$
		}
		if (parameterId==null){
			throw new IllegalArgumentException("parameterId == null"); //$NON-NLS-1$
		}
		if (locationIds==null){
			throw new IllegalArgumentException("locationIds == null"); //$NON-NLS-1$
		}
		if (timeSeriesType==null){
			throw new IllegalArgumentException("timeSeriesType == null"); //$NON-NLS-1$
		}
		TransformationTimeSeriesModifierComplexType transformationTimeSeriesModifierComplexType=new TransformationTimeSeriesModifierComplexType();
		// Attached before it is filled; the setters below write into the object already on the
		// choice.
		currentModifierComplexType.getModifierComplexTypeChoice().addTransformationTimeSeriesModifier(transformationTimeSeriesModifierComplexType);
		transformationTimeSeriesModifierComplexType.setTimeSeriesSet(getArchiveTimeSeriesSetComplexType(moduleInstanceId, parameterId, qualifierIds, locationIds, timeSeriesType, timeStep, ensembleId, relativePeriod));
		transformationTimeSeriesModifierComplexType.setDivider(divider);
		transformationTimeSeriesModifierComplexType.setIncrementer(incrementer);
		transformationTimeSeriesModifierComplexType.setMultiplier(multiplier);
		transformationTimeSeriesModifierComplexType.setDelay(delay);
	}

	/**
	 * times and values are paired by index: values must be at least as long as times, and extra
	 * values are ignored. Each time is converted to a GMT date-time and split into date and time
	 * parts on its entry; the time series set is attached after the loop.
	 */
	public void addTimeValueTimeSeriesModifier( final long[] times, final float[] values,
												final String moduleInstanceId, final String parameterId, final String[] qualifierIds, final String[] locationIds, final String timeSeriesType, final TimeStep timeStep,
												final String ensembleId, final RelativePeriod relativePeriod ) throws ValidationException {
		if (times==null){
			throw new IllegalArgumentException("times == null"); //$NON-NLS-1$
		}
		if (values==null){
			throw new IllegalArgumentException("values == null"); //$NON-NLS-1$
		}
		if (moduleInstanceId==null){
			throw new IllegalArgumentException("moduleInstanceId == null"); //$NON-NLS-1$
		}
		if (parameterId==null){
			throw new IllegalArgumentException("parameterId == null"); //$NON-NLS-1$
		}
		if (locationIds==null){
			throw new IllegalArgumentException("locationIds == null"); //$NON-NLS-1$
		}
		if (timeSeriesType==null){
			throw new IllegalArgumentException("timeSeriesType == null"); //$NON-NLS-1$
		}
		final TimeSeriesModifierComplexType timeValueTimeSeriesModifierComplexType=new TimeSeriesModifierComplexType();
		currentModifierComplexType.getModifierComplexTypeChoice().addTimeValueTimeSeriesModifier(
				timeValueTimeSeriesModifierComplexType);

		
		TimeValueComplexType timeValue = null;

		TimeZone tz = TimeZoneUtils.GMT;

		// Example: two times one hour apart give two entries whose time parts differ by one hour,
		// each carrying the value at the same index.
		for(int i=0; i<times.length; i++) {
			timeValue = new TimeValueComplexType();
			DateTimeComplexType dateTime = PiCastorUtils.createPiDateTime(times[i], tz);
			timeValue.setDate(dateTime.getDate());
			timeValue.setTime(dateTime.getTime());
			timeValue.setValue(values[i]);
			timeValueTimeSeriesModifierComplexType.addTimeValue(timeValue);
		}
		
		timeValueTimeSeriesModifierComplexType.setTimeSeriesSet(getArchiveTimeSeriesSetComplexType(moduleInstanceId, parameterId, qualifierIds, locationIds, timeSeriesType, timeStep, ensembleId, relativePeriod));

	}

	/**
	 * Works like the time value method, plus an original system time stored as a GMT date-time. 0,
	 * Long.MIN_VALUE and Long.MAX_VALUE are refused for it before any other check, and the error
	 * message labels that value "times".
	 */
	public void addTypicalProfileTimeSeriesModifier(final long originalSystemTime, final long[] times, final float[] values,
													final String moduleInstanceId, final String parameterId, final String[] qualifierIds, final String[] locationIds, final String timeSeriesType, final TimeStep timeStep,
													final String ensembleId, final RelativePeriod relativePeriod ) throws ValidationException {
		if (originalSystemTime==0 || originalSystemTime==Long.MIN_VALUE || originalSystemTime==Long.MAX_VALUE){
			throw new IllegalArgumentException("times == " + originalSystemTime); //$NON-NLS-1$
		}
		if (times==null){
			throw new IllegalArgumentException("times == null"); //$NON-NLS-1$
		}
		if (values==null){
			throw new IllegalArgumentException("values == null"); //$NON-NLS-1$
		}
		if (moduleInstanceId==null){
			throw new IllegalArgumentException("moduleInstanceId == null"); //$NON-NLS-1$
		}
		if (parameterId==null){
			throw new IllegalArgumentException("parameterId == null"); //$NON-NLS-1$
		}
		if (locationIds==null){
			throw new IllegalArgumentException("locationIds == null"); //$NON-NLS-1$
		}
		if (timeSeriesType==null){
			throw new IllegalArgumentException("timeSeriesType == null"); //$NON-NLS-1$
		}
		final TypicalProfileTimeSeriesModifierComplexType typicalProfileTimeSeriesModifierComplexType=new TypicalProfileTimeSeriesModifierComplexType();
		currentModifierComplexType.getModifierComplexTypeChoice().addTypicalProfileTimeSeriesModifier(
				typicalProfileTimeSeriesModifierComplexType);

		TimeZone tz = TimeZoneUtils.GMT;
		// The original system time goes through the same GMT conversion as the profile times.
		typicalProfileTimeSeriesModifierComplexType.setOrginalSystemTime(PiCastorUtils.createPiDateTime(originalSystemTime, tz));
		TimeValueComplexType timeValue = null;
		for(int i=0; i<times.length; i++) {
			timeValue = new TimeValueComplexType();
			DateTimeComplexType dateTime = PiCastorUtils.createPiDateTime(times[i], tz);
			timeValue.setDate(dateTime.getDate());
			timeValue.setTime(dateTime.getTime());
			timeValue.setValue(values[i]);
			typicalProfileTimeSeriesModifierComplexType.addTimeValue(timeValue);
		}

		typicalProfileTimeSeriesModifierComplexType.setTimeSeriesSet(getArchiveTimeSeriesSetComplexType(moduleInstanceId, parameterId, qualifierIds, locationIds, timeSeriesType, timeStep, ensembleId, relativePeriod));



	}

	/**
	 * Builds the time series set shared by every time series based modifier. qualifierIds and
	 * ensembleId are written only when non-null, and timeSeriesType must be a string that
	 * TimeSeriesTypeEnumStringType.valueOf accepts. relativePeriod must not be null, since any
	 * value other than the two markers tested below is dereferenced.
	 */
	private ArchiveTimeSeriesSetComplexType getArchiveTimeSeriesSetComplexType(final String moduleInstanceId,
																		 final String parameterId, final String[] qualifierIds, final String[] locationIds, final String timeSeriesType, final TimeStep timeStep,
																		 final String ensembleId, final RelativePeriod relativePeriod){
		final ArchiveTimeSeriesSetComplexType archiveTimeSeriesSetComplexType=new ArchiveTimeSeriesSetComplexType();

		archiveTimeSeriesSetComplexType.setModuleInstanceId(moduleInstanceId);

		archiveTimeSeriesSetComplexType.setParameterId(parameterId);
		if (qualifierIds != null) {
			archiveTimeSeriesSetComplexType.setQualifierId(qualifierIds);
		}
		archiveTimeSeriesSetComplexType.setLocationId(locationIds);
		archiveTimeSeriesSetComplexType.setTimeSeriesType(TimeSeriesTypeEnumStringType.valueOf(timeSeriesType));

		ArchiveTimeSeriesSetComplexTypeChoice castor = new ArchiveTimeSeriesSetComplexTypeChoice();
		archiveTimeSeriesSetComplexType.setArchiveTimeSeriesSetComplexTypeChoice(castor);
		// The Castor time step is computed even when a configured id ends up being used; only one
		// of the two is put on the choice.
		final TimeStepComplexType piTimeStepCastorObject = PiCastorUtils.getPiTimeStepCastorObject(timeStep);
		final String timeStepId = timeStepsResource==null ? null : timeStepsResource.getConfiguredId(timeStep);
		// When no resource is set or it yields no id for this step, the full time step object is
		// written instead.
		if (timeStepId != null) {
			castor.setTimeStepId(timeStepId);
		} else {
			castor.setTimeStep(piTimeStepCastorObject);
		}

		// ANY_TIME and NEVER get no aggregation period; any other period is written as start and
		// end counts of one unit.
		if (relativePeriod != RelativePeriod.ANY_TIME && relativePeriod != RelativePeriod.NEVER) {
			RelativePeriodComplexType aggregationPeriod = new RelativePeriodComplexType();
			// The unit comes from TimeUnit.getLargestUnit applied to the period's duration, with
			// HOUR as the second argument; the unit's name goes into the document.
			TimeUnit largestUnit = TimeUnit.getLargestUnit(relativePeriod.getDuration(), TimeUnit.HOUR);
			aggregationPeriod.setUnit(largestUnit.getName());

			// Long division truncates toward zero: with a day unit, a relative start of -172800000
			// ms gives "-2", while -129600000 ms, a day and a half, would give "-1".
			aggregationPeriod.setStart(String.valueOf(relativePeriod.getRelativeStartTime() / largestUnit.getMillis()));
			aggregationPeriod.setEnd(String.valueOf(relativePeriod.getRelativeEndTime() / largestUnit.getMillis()));
			archiveTimeSeriesSetComplexType.setAggregationPeriod(aggregationPeriod);
		}

		if (ensembleId != null) {
			archiveTimeSeriesSetComplexType.setEnsembleId(ensembleId);
		}


		return archiveTimeSeriesSetComplexType;
	}

	/**
	 * Stages and discharges must match in length, and so must flags when given; mismatches throw
	 * before anything is built. Each index becomes one stage-discharge pair, with the flag
	 * included only when flags is non-null. The single table rating curve slot on the choice is
	 * replaced.
	 */
	public void addTableRatingCurveModifier(String ratingCurveComment, final float[] stages, final float[] discharges,
											final byte[] flags, String locationId, final String[] qualifierIds) {
		if (stages==null){
			throw new IllegalArgumentException("stages == null"); //$NON-NLS-1$
		}
		if (discharges==null){
			throw new IllegalArgumentException("discharges == null"); //$NON-NLS-1$
		}
		if(stages.length != discharges.length){
			throw new IllegalArgumentException("the amount of discharges should be the same as the amount of stages");//$NON-NLS-1$
		}

		if ((flags != null) && (flags.length != stages.length)) {
			throw new IllegalArgumentException("The amount of flags should be equal to the amount of flags");
		}

		final TableRatingCurveModifierComplexType tableRatingCurveModifierComplexType = new TableRatingCurveModifierComplexType();
		tableRatingCurveModifierComplexType.setRatingCurveComment(ratingCurveComment);
		tableRatingCurveModifierComplexType.setLocationId(locationId);
		if (qualifierIds != null) {
			tableRatingCurveModifierComplexType.setQualifierId(qualifierIds);
		}
		for (int i = 0; i < stages.length; i++) {
			StageDischargeRelationComplexType stageDischarge = new StageDischargeRelationComplexType();

			stageDischarge.setStage(stages[i]);
			stageDischarge.setDischarge(discharges[i]);
			if (flags != null) {
				stageDischarge.setFlag(flags[i]);
			}
			// Inserting at index i keeps the pairs in array order; with empty arrays the table has
			// no pairs but is still set.
			tableRatingCurveModifierComplexType.addStageDischarge(i,stageDischarge);
		}
		currentModifierComplexType.getModifierComplexTypeChoice().setTableRatingCurveModifier(
				tableRatingCurveModifierComplexType);
	}

	/**
	 * Fills the header of the current modifier; properties become user-defined descriptions with
	 * keys kept unchanged by the identity mapping. Creation time is always written, while start,
	 * end and valid time are left out when they hold the open-ended markers tested below.
	 */
	private void addTemporaryComplexType(final String name, final Properties properties, final String modifierType, final String userId,
										 final long creationTime, final long startTime, final long endTime, final long validTime, final boolean enabled) {
		currentModifierComplexType.setName(name);
		currentModifierComplexType.setEnabled(enabled);
		currentModifierComplexType.setUserDefinedDescriptions(PiCastorUtils.createCastorProperties(properties, key -> key));
		currentModifierComplexType.setModifierType(modifierType);
		currentModifierComplexType.setUserId(userId);

		// One calendar serves all four times; each conversion overwrites its time, so they run
		// strictly one after another.
		Calendar calendar = getCalendar(timeZone);
		DateTimeComplexType dateTimeComplexType = getDateTimeComplexType(creationTime, calendar);
		currentModifierComplexType.setCreationTime(dateTimeComplexType);

		// Long.MIN_VALUE or DateUtils.YEAR1800 are treated as no lower bound, and the start
		// element is omitted.
		if (startTime != Long.MIN_VALUE && startTime != DateUtils.YEAR1800) {
			DateTimeComplexType dateTimeComplexType1 = getDateTimeComplexType(startTime, calendar);
			currentModifierComplexType.setStartTime(dateTimeComplexType1);
		}
		
		// Long.MAX_VALUE or DateUtils.YEAR3000 are treated as no upper bound; the valid time below
		// uses the same two markers.
		if (endTime != Long.MAX_VALUE && endTime != DateUtils.YEAR3000) {
			DateTimeComplexType dateTimeComplexType1 = getDateTimeComplexType(endTime, calendar);
			currentModifierComplexType.setEndTime(dateTimeComplexType1);
		}
		
		if (validTime != Long.MAX_VALUE && validTime != DateUtils.YEAR3000) {
			DateTimeComplexType dateTimeComplexType1 = getDateTimeComplexType(validTime, calendar);
			currentModifierComplexType.setValidTime(dateTimeComplexType1);
		}
	}

	/**
	 * Rounds to whole seconds before setting the calendar, then takes the Castor date and time
	 * from that calendar state; the calendar is left holding this time.
	 */
	private static DateTimeComplexType getDateTimeComplexType(long time, Calendar calendar) {
		calendar.setTimeInMillis(DateUtils.roundTimeToWholeSeconds(time));
		Date castorDate = PiCastorUtils.getCastorDate(calendar);
		Time castorTime = PiCastorUtils.getCastorTime(calendar);
		DateTimeComplexType dateTime = new DateTimeComplexType();
		dateTime.setDate(castorDate);
		dateTime.setTime(castorTime);
		return dateTime;
	}

	/**
	 * Text variant; each overload appends a new entry, so several attributes, or the same one
	 * twice, can be set on one modifier.
	 */
	public void addLocationAttributeModifier(String locationId, String attributeId, String text) {
		LocationAttributeModifierComplexType locationAttributeModifier = new LocationAttributeModifierComplexType();
		locationAttributeModifier.setAttributeId(attributeId);
		locationAttributeModifier.setLocationId(locationId);
		locationAttributeModifier.setText(text);
		ModifierComplexTypeChoice modifierComplexTypeChoice = currentModifierComplexType.getModifierComplexTypeChoice();
		modifierComplexTypeChoice.addLocationAttributeModifier(locationAttributeModifier);
	}

	/**
	 * The boolean is stored as the string "true" or "false".
	 */
	public void addLocationAttributeModifier(String locationId, String attributeId, boolean bool) {
		LocationAttributeModifierComplexType locationAttributeModifier = new LocationAttributeModifierComplexType();
		locationAttributeModifier.setAttributeId(attributeId);
		locationAttributeModifier.setLocationId(locationId);
		locationAttributeModifier.setBoolean(bool ? "true" : "false");
		ModifierComplexTypeChoice modifierComplexTypeChoice = currentModifierComplexType.getModifierComplexTypeChoice();
		modifierComplexTypeChoice.addLocationAttributeModifier(locationAttributeModifier);
	}

	public void addLocationAttributeModifier(String locationId, String attributeId, double number) {
		LocationAttributeModifierComplexType locationAttributeModifier = new LocationAttributeModifierComplexType();
		locationAttributeModifier.setAttributeId(attributeId);
		locationAttributeModifier.setLocationId(locationId);
		locationAttributeModifier.setNumber(number);
		ModifierComplexTypeChoice modifierComplexTypeChoice = currentModifierComplexType.getModifierComplexTypeChoice();
		modifierComplexTypeChoice.addLocationAttributeModifier(locationAttributeModifier);
	}

	/**
	 * The time is stored as separate GMT date and time parts on the entry.
	 */
	public void addLocationAttributeModifier(String locationId, String attributeId, long time) {
		LocationAttributeModifierComplexType locationAttributeModifier = new LocationAttributeModifierComplexType();
		locationAttributeModifier.setAttributeId(attributeId);
		locationAttributeModifier.setLocationId(locationId);
		DateTimeComplexType dateTime = PiCastorUtils.createPiDateTime(time, TimeZoneUtils.GMT);
		locationAttributeModifier.setDate(dateTime.getDate());
		locationAttributeModifier.setTime(dateTime.getTime());
		ModifierComplexTypeChoice modifierComplexTypeChoice = currentModifierComplexType.getModifierComplexTypeChoice();
		modifierComplexTypeChoice.addLocationAttributeModifier(locationAttributeModifier);
	}

	/**
	 * The whole numbers array goes onto the choice in one call; the count of values equals the
	 * varargs length, zero included.
	 */
	public void addLocationAttributeMultiValueModifier(String locationId, String attributeId, double... numbers) {
		LocationAttributeValueChoice choice = new LocationAttributeValueChoice();
		choice.setNumber(numbers);
		addLocationAttributeValueChoice(locationId, attributeId, choice);
	}

	public void addLocationAttributeMultiValueModifier(String locationId, String attributeId, String... texts) {
		LocationAttributeValueChoice choice = new LocationAttributeValueChoice();
		choice.setText(texts);
		addLocationAttributeValueChoice(locationId, attributeId, choice);
	}

	/**
	 * Each boolean is written as "true" or "false" at its own index, so the order is kept.
	 */
	public void addLocationAttributeMultiValueModifier(String locationId, String attributeId, boolean... bools) {
		LocationAttributeValueChoice choice = new LocationAttributeValueChoice();
		int length = bools.length;
		for(int i=0; i<length; i++) {
			choice.add_boolean(i, bools[i] ? "true" : "false");
		}
		addLocationAttributeValueChoice(locationId, attributeId, choice);
	}

	/**
	 * Each time becomes one GMT date-time at its own index, in argument order.
	 */
	public void addLocationAttributeMultiValueModifier(String locationId, String attributeId, long... times) {
		LocationAttributeValueChoice choice = new LocationAttributeValueChoice();
		int length = times.length;
		for(int i=0; i<length; i++) {
			choice.addDateTime(i, PiCastorUtils.createPiDateTime(times[i], TimeZoneUtils.GMT));
		}
		addLocationAttributeValueChoice(locationId, attributeId, choice);
	}

	/**
	 * Appends the multi-value entry with the value choice to the current modifier.
	 */
	private void addLocationAttributeValueChoice(String locationId, String attributeId, LocationAttributeValueChoice choice) {
		// The value choice carries all values for this attribute, so one entry holds the whole
		// list.
		LocationAttributeMultiValueModifierComplexType locationAttributeMultiValueModifier = new LocationAttributeMultiValueModifierComplexType();
		locationAttributeMultiValueModifier.setAttributeId(attributeId);
		locationAttributeMultiValueModifier.setLocationId(locationId);
		locationAttributeMultiValueModifier.setLocationAttributeValueChoice(choice);

		ModifierComplexTypeChoice modifierComplexTypeChoice = currentModifierComplexType.getModifierComplexTypeChoice();
		modifierComplexTypeChoice.addLocationAttributeMultiValueModifier(locationAttributeMultiValueModifier);
	}

	/**
	 * The zone argument is applied on every call because the thread's calendar is shared by all
	 * callers on that thread. If the cache yields no calendar, a new one with the default locale
	 * is created and stored for later calls.
	 */
	private static Calendar getCalendar(final TimeZone zone) {
		FastGregorianCalendar calendar = CALENDARS_THREAD_LOCAL.get();
		if (calendar==null) {
			calendar =new FastGregorianCalendar(zone, Locale.getDefault());
			CALENDARS_THREAD_LOCAL.set(calendar, FastGregorianCalendar.clasz.getShallowMemorySize());
		}
		calendar.setTimeZone(zone);
		return calendar;
	}
}
