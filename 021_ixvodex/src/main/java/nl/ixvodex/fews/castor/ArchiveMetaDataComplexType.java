package nl.ixvodex.fews.castor;

import java.io.IOException;
import java.io.Reader;
import java.io.Serializable;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Enumeration;

import org.exolab.castor.util.IteratorEnumeration;
import org.exolab.castor.xml.MarshalException;
import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.Unmarshaller;
import org.exolab.castor.xml.ValidationException;
import org.exolab.castor.xml.Validator;
import org.xml.sax.ContentHandler;

/**
 * Class ArchiveMetaDataComplexType.
 */
@SuppressWarnings({"all"})
public class ArchiveMetaDataComplexType implements Serializable {

	// --------------------------/
	// - Class/Member Variables -/
	// --------------------------/

	/**
	 * Field _usedConfigurationVersion
	 */
	private String _usedConfigurationVersion;

	/**
	 * Field _usedBuild
	 */
	private String _usedBuild;

	/**
	 * Field _usedJre
	 */
	private String _usedJre;

	/**
	 * Field _dispatchTime
	 */
	private DateTimeComplexType _dispatchTime;

	/**
	 * Field _taskRunId
	 */
	private String _taskRunId;

	/**
	 * Field _usedStates
	 */
	private UsedStates _usedStates;

	/**
	 * Field _usedTimeSeriesBlobs
	 */
	private UsedTimeSeriesBlobs _usedTimeSeriesBlobs;

	/**
	 * Field _usedTaskRuns
	 */
	private UsedTaskRuns _usedTaskRuns;

	/**
	 * Field _usedTasks
	 */
	private UsedTasks _usedTasks;

	/**
	 * Field _usedModuleInstanceRuns
	 */
	private UsedModuleInstanceRuns _usedModuleInstanceRuns;

	/**
	 * Field _usedFewsSessions
	 */
	private UsedFewsSessions _usedFewsSessions;

	/**
	 * Field _usedWhatIfScenarios
	 */
	private UsedWhatIfScenarios _usedWhatIfScenarios;

	/**
	 * Field _usedModifierDescriptors
	 */
	private UsedModifierDescriptors _usedModifierDescriptors;

	/**
	 * Field _latestAvailableDataList
	 */
	private ArrayList _latestAvailableDataList;

	// ----------------/
	// - Constructors -/
	// ----------------/

	public ArchiveMetaDataComplexType() {
		super();
		// The list is created here and never replaced, so every collection method can rely on it
		// being non-null. A new instance reports a count of zero.
		_latestAvailableDataList = new ArrayList();
	}

	// -----------/
	// - Methods -/
	// -----------/

	/**
	 * 
	 * 
	 * @param vLatestAvailableData
	 * @throws java.lang.IndexOutOfBoundsException if the index
	 * given is outside the bounds of the collection
	 */
	public void addLatestAvailableData(final LatestAvailableData vLatestAvailableData) throws IndexOutOfBoundsException {
		// Appends at the end. Duplicates and null are kept as given, since the list does no
		// checking of its own.
		this._latestAvailableDataList.add(vLatestAvailableData);
	}

	/**
	 * 
	 * 
	 * @param index
	 * @param vLatestAvailableData
	 * @throws java.lang.IndexOutOfBoundsException if the index
	 * given is outside the bounds of the collection
	 */
	public void addLatestAvailableData(final int index, final LatestAvailableData vLatestAvailableData) throws IndexOutOfBoundsException {
		// The list accepts indexes from 0 up to its current size, and later elements shift up by
		// one. For example, inserting at 1 into a list of three moves the old elements 1 and 2 to
		// positions 2 and 3.
		this._latestAvailableDataList.add(index, vLatestAvailableData);
	}

	/**
	 * Method clearLatestAvailableData.
	 */
	public void clearLatestAvailableData() {
		this._latestAvailableDataList.clear();
	}

	/**
	 * Method enumerateLatestAvailableData.
	 * 
	 * @return an Enumeration over all possible elements of this
	 * collection
	 */
	public Enumeration enumerateLatestAvailableData() {
		// The enumeration walks the live list. Adding or removing elements while it is in use
		// makes the underlying iterator throw ConcurrentModificationException on its next step.
		return new IteratorEnumeration(this._latestAvailableDataList.iterator());
	}

	/**
	 * Returns the value of field 'dispatchTime'. The field
	 * 'dispatchTime' has the following description: The time and
	 * date when this module instance was dispatched.
	 * 
	 * @return the value of field 'DispatchTime'.
	 */
	public DateTimeComplexType getDispatchTime() {
		return this._dispatchTime;
	}

	/**
	 * Method getLatestAvailableData.
	 * 
	 * @param index
	 * @throws java.lang.IndexOutOfBoundsException if the index
	 * given is outside the bounds of the collection
	 * @return the value of the LatestAvailableData at the given
	 * index
	 */
	public LatestAvailableData getLatestAvailableData(final int index) throws IndexOutOfBoundsException {
		// check bounds for index
		if (index < 0 || index > this._latestAvailableDataList.size()) {
			throw new IndexOutOfBoundsException();
		}

		// The cast relies on the list holding only LatestAvailableData, which the typed add and
		// set methods of this class keep.
		return (LatestAvailableData) _latestAvailableDataList.get(index);
	}

	/**
	 * Method getLatestAvailableData.Returns the contents of the
	 * collection in an Array.
	 * 
	 * @return this collection as an Array
	 */
	public LatestAvailableData[] getLatestAvailableData() {
		// A new array is built on each call, so changing the array does not change the list. Its
		// elements are still the same objects the list holds.
		int size = this._latestAvailableDataList.size();
		LatestAvailableData[] mArray = new LatestAvailableData[size];
		for (int index = 0; index < size; index++) {
			mArray[index] = (LatestAvailableData) _latestAvailableDataList.get(index);
		}
		return mArray;
	}

	/**
	 * Method getLatestAvailableDataCount.
	 * 
	 * @return the size of this collection
	 */
	public int getLatestAvailableDataCount() {
		return this._latestAvailableDataList.size();
	}

	/**
	 * Returns the value of field 'taskRunId'. The field
	 * 'taskRunId' has the following description: The task run id.
	 * 
	 * @return the value of field 'TaskRunId'.
	 */
	public String getTaskRunId() {
		return this._taskRunId;
	}

	/**
	 * Returns the value of field 'usedBuild'.
	 * 
	 * @return the value of field 'UsedBuild'.
	 */
	public String getUsedBuild() {
		return this._usedBuild;
	}

	/**
	 * Returns the value of field 'usedConfigurationVersion'.
	 * 
	 * @return the value of field 'UsedConfigurationVersion'.
	 */
	public String getUsedConfigurationVersion() {
		return this._usedConfigurationVersion;
	}

	/**
	 * Returns the value of field 'usedFewsSessions'.
	 * 
	 * @return the value of field 'UsedFewsSessions'.
	 */
	public UsedFewsSessions getUsedFewsSessions() {
		return this._usedFewsSessions;
	}

	/**
	 * Returns the value of field 'usedJre'.
	 * 
	 * @return the value of field 'UsedJre'.
	 */
	public String getUsedJre() {
		return this._usedJre;
	}

	/**
	 * Returns the value of field 'usedModifierDescriptors'.
	 * 
	 * @return the value of field 'UsedModifierDescriptors'.
	 */
	public UsedModifierDescriptors getUsedModifierDescriptors() {
		return this._usedModifierDescriptors;
	}

	/**
	 * Returns the value of field 'usedModuleInstanceRuns'.
	 * 
	 * @return the value of field 'UsedModuleInstanceRuns'.
	 */
	public UsedModuleInstanceRuns getUsedModuleInstanceRuns() {
		return this._usedModuleInstanceRuns;
	}

	/**
	 * Returns the value of field 'usedStates'.
	 * 
	 * @return the value of field 'UsedStates'.
	 */
	public UsedStates getUsedStates() {
		return this._usedStates;
	}

	/**
	 * Returns the value of field 'usedTaskRuns'.
	 * 
	 * @return the value of field 'UsedTaskRuns'.
	 */
	public UsedTaskRuns getUsedTaskRuns() {
		return this._usedTaskRuns;
	}

	/**
	 * Returns the value of field 'usedTasks'.
	 * 
	 * @return the value of field 'UsedTasks'.
	 */
	public UsedTasks getUsedTasks() {
		return this._usedTasks;
	}

	/**
	 * Returns the value of field 'usedTimeSeriesBlobs'.
	 * 
	 * @return the value of field 'UsedTimeSeriesBlobs'.
	 */
	public UsedTimeSeriesBlobs getUsedTimeSeriesBlobs() {
		return this._usedTimeSeriesBlobs;
	}

	/**
	 * Returns the value of field 'usedWhatIfScenarios'.
	 * 
	 * @return the value of field 'UsedWhatIfScenarios'.
	 */
	public UsedWhatIfScenarios getUsedWhatIfScenarios() {
		return this._usedWhatIfScenarios;
	}

	/**
	 * Method isValid.
	 * 
	 * @return true if this object is valid according to the schema
	 */
	public boolean isValid() {
		try {
			// Only ValidationException is turned into false; any other exception thrown during
			// validation still reaches the caller.
			this.validate();
		} catch (ValidationException vex) {
			return false;
		}
		return true;
	}

	/**
	 * Method marshal.
	 * 
	 * @param out
	 * @throws MarshalException if object is null or if any
	 * SAXException is thrown during marshaling
	 * @throws ValidationException if this object is an invalid
	 * instance according to the schema
	 */
	public void marshal(final Writer out) throws MarshalException, ValidationException {
		Marshaller.marshal(this, out);
	}

	/**
	 * Method marshal.
	 * 
	 * @param handler
	 * @throws IOException if an IOException occurs during marshaling
	 * @throws MarshalException if object is null or if any
	 * SAXException is thrown during marshaling
	 * @throws ValidationException if this object is an invalid
	 * instance according to the schema
	 */
	public void marshal(final ContentHandler handler) throws IOException, MarshalException, ValidationException {
		Marshaller.marshal(this, handler);
	}

	/**
	 * 
	 * 
	 * @param vLatestAvailableData
	 * @return true if the object was removed from the collection.
	 */
	public boolean removeLatestAvailableData(final LatestAvailableData vLatestAvailableData) {
		// Removes only the first element equal to the argument by equals. Returns false and leaves
		// the list unchanged when there is no such element.
		boolean removed = _latestAvailableDataList.remove(vLatestAvailableData);
		return removed;
	}

	/**
	 * Sets the value of field 'dispatchTime'. The field
	 * 'dispatchTime' has the following description: The time and
	 * date when this module instance was dispatched.
	 * 
	 * @param dispatchTime the value of field 'dispatchTime'.
	 */
	public void setDispatchTime(final DateTimeComplexType dispatchTime) {
		this._dispatchTime = dispatchTime;
	}

	/**
	 * 
	 * 
	 * @param index
	 * @param vLatestAvailableData
	 * @throws java.lang.IndexOutOfBoundsException if the index
	 * given is outside the bounds of the collection
	 */
	public void setLatestAvailableData(final int index, final LatestAvailableData vLatestAvailableData) throws IndexOutOfBoundsException {
		// check bounds for index
		if (index < 0 || index > this._latestAvailableDataList.size()) {
			throw new IndexOutOfBoundsException();
		}
		// Replaces the element in place; the list length stays the same.
		this._latestAvailableDataList.set(index, vLatestAvailableData);
	}

	/**
	 * 
	 * 
	 * @param latestAvailableDataArray
	 */
	public void setLatestAvailableData(final LatestAvailableData[] latestAvailableDataArray) {
		// -- copy array
		_latestAvailableDataList.clear();

		// Existing contents are dropped first, so the result holds exactly the array's elements in
		// array order. Later changes to the array itself do not reach the list, though the
		// elements are shared.
		for (int i = 0; i < latestAvailableDataArray.length; i++) {
			this._latestAvailableDataList.add(latestAvailableDataArray[i]);
		}
	}

	/**
	 * Sets the value of field 'taskRunId'. The field 'taskRunId'
	 * has the following description: The task run id.
	 * 
	 * @param taskRunId the value of field 'taskRunId'.
	 */
	public void setTaskRunId(final String taskRunId) {
		this._taskRunId = taskRunId;
	}

	/**
	 * Sets the value of field 'usedBuild'.
	 * 
	 * @param usedBuild the value of field 'usedBuild'.
	 */
	public void setUsedBuild(final String usedBuild) {
		this._usedBuild = usedBuild;
	}

	/**
	 * Sets the value of field 'usedConfigurationVersion'.
	 * 
	 * @param usedConfigurationVersion the value of field
	 * 'usedConfigurationVersion'.
	 */
	public void setUsedConfigurationVersion(final String usedConfigurationVersion) {
		this._usedConfigurationVersion = usedConfigurationVersion;
	}

	/**
	 * Sets the value of field 'usedFewsSessions'.
	 * 
	 * @param usedFewsSessions the value of field 'usedFewsSessions'
	 */
	public void setUsedFewsSessions(final UsedFewsSessions usedFewsSessions) {
		this._usedFewsSessions = usedFewsSessions;
	}

	/**
	 * Sets the value of field 'usedJre'.
	 * 
	 * @param usedJre the value of field 'usedJre'.
	 */
	public void setUsedJre(final String usedJre) {
		this._usedJre = usedJre;
	}

	/**
	 * Sets the value of field 'usedModifierDescriptors'.
	 * 
	 * @param usedModifierDescriptors the value of field
	 * 'usedModifierDescriptors'.
	 */
	public void setUsedModifierDescriptors(final UsedModifierDescriptors usedModifierDescriptors) {
		this._usedModifierDescriptors = usedModifierDescriptors;
	}

	/**
	 * Sets the value of field 'usedModuleInstanceRuns'.
	 * 
	 * @param usedModuleInstanceRuns the value of field
	 * 'usedModuleInstanceRuns'.
	 */
	public void setUsedModuleInstanceRuns(final UsedModuleInstanceRuns usedModuleInstanceRuns) {
		this._usedModuleInstanceRuns = usedModuleInstanceRuns;
	}

	/**
	 * Sets the value of field 'usedStates'.
	 * 
	 * @param usedStates the value of field 'usedStates'.
	 */
	public void setUsedStates(final UsedStates usedStates) {
		this._usedStates = usedStates;
	}

	/**
	 * Sets the value of field 'usedTaskRuns'.
	 * 
	 * @param usedTaskRuns the value of field 'usedTaskRuns'.
	 */
	public void setUsedTaskRuns(final UsedTaskRuns usedTaskRuns) {
		this._usedTaskRuns = usedTaskRuns;
	}

	/**
	 * Sets the value of field 'usedTasks'.
	 * 
	 * @param usedTasks the value of field 'usedTasks'.
	 */
	public void setUsedTasks(final UsedTasks usedTasks) {
		this._usedTasks = usedTasks;
	}

	/**
	 * Sets the value of field 'usedTimeSeriesBlobs'.
	 * 
	 * @param usedTimeSeriesBlobs the value of field
	 * 'usedTimeSeriesBlobs'.
	 */
	public void setUsedTimeSeriesBlobs(final UsedTimeSeriesBlobs usedTimeSeriesBlobs) {
		this._usedTimeSeriesBlobs = usedTimeSeriesBlobs;
	}

	/**
	 * Sets the value of field 'usedWhatIfScenarios'.
	 * 
	 * @param usedWhatIfScenarios the value of field
	 * 'usedWhatIfScenarios'.
	 */
	public void setUsedWhatIfScenarios(final UsedWhatIfScenarios usedWhatIfScenarios) {
		this._usedWhatIfScenarios = usedWhatIfScenarios;
	}

	/**
	 * Method unmarshalArchiveMetaDataComplexType.
	 * 
	 * @param reader
	 * @throws MarshalException if object is null or if any
	 * SAXException is thrown during marshaling
	 * @throws ValidationException if this object is an invalid
	 * instance according to the schema
	 * @return the unmarshaled
	 * nl.ixvodex.fews.castor.ArchiveMetaDataComplexType
	 */
	public static nl.ixvodex.fews.castor.ArchiveMetaDataComplexType unmarshalArchiveMetaDataComplexType(final Reader reader)
			throws MarshalException, ValidationException {
		// The cast holds because the unmarshaller is asked for this class by name. Input that does
		// not fit it surfaces as one of the declared exceptions.
		return (nl.ixvodex.fews.castor.ArchiveMetaDataComplexType) Unmarshaller.unmarshal(nl.ixvodex.fews.castor.ArchiveMetaDataComplexType.class, reader);
	}

	/**
	 * Method validate.
	 * 
	 * @throws ValidationException if this object is an invalid
	 * instance according to the schema
	 */
	public void validate() throws ValidationException {
		// A fresh Validator is made on each call, so no validation state carries over between
		// calls.
		Validator validator = new Validator();
		validator.validate(this);
	}

}
