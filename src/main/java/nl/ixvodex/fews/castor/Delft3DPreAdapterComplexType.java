/*
 * Holds one preprocessing adapter configuration as a Castor-bound bean: XML is read into it by the
 * static unmarshal method, fields are read and changed through plain accessors, and marshal writes
 * it back out. Most settings are nullable strings or a nested map-stack object, where null means
 * unset. The single boolean setting carries a separate presence flag so an explicit false can be
 * told apart from an absent value, and run commands accumulate in order in a list. Validation runs
 * Castor's Validator over the whole object, and isValid turns its exception into false.
 */
package nl.ixvodex.fews.castor;

/**
 * Delft3DPreAdapter configuration
 * 
 */
public class Delft3DPreAdapterComplexType implements java.io.Serializable {

	private java.lang.String _diagnosticsFile;

	private java.lang.String _steeringTimeSeriesName;

	private java.lang.String _inputStateDir;

	private java.lang.String _inputStateFile;

	private java.lang.String _scalarInputFile;

	private java.lang.String _mapInputDir;

	private Delft3DMapstacksComplexType _mapStacks;

	private java.lang.String _initialConditionsId;

	/**
	 * Initialised eagerly so add and get never meet a null list, and commands keep the order in
	 * which they were added.
	 */
	private java.util.List<java.lang.String> _runCommandList = new java.util.ArrayList<java.lang.String>();

	private boolean _useWaqMapFilesForInitialConditions;

	/**
	 * True only after a set call and reset by delete; the value field itself is not cleared, so
	 * the getter still returns the last set value, or false if it was never set.
	 */
	private boolean _has_useWaqMapFilesForInitialConditions;

	public Delft3DPreAdapterComplexType() {
		super();
	}

	public java.lang.String getDiagnosticsFile() {
		return this._diagnosticsFile;
	}

	public boolean getUseWaqMapFilesForInitialConditions() {
		return this._useWaqMapFilesForInitialConditions;
	}

	public boolean hasUseWaqMapFilesForInitialConditions() {
		return this._has_useWaqMapFilesForInitialConditions;
	}

	public void setUseWaqMapFilesForInitialConditions(final boolean useWaqMapFilesForInitialConditions) {
		this._useWaqMapFilesForInitialConditions = useWaqMapFilesForInitialConditions;
		this._has_useWaqMapFilesForInitialConditions = true;
	}

	public void deleteUseWaqMapFilesForInitialConditions() {
		this._has_useWaqMapFilesForInitialConditions = false;
	}

	public java.lang.String getInitialConditionsId() {
		return this._initialConditionsId;
	}

	public void setInitialConditionsId(final java.lang.String initialConditionsId) {
		this._initialConditionsId = initialConditionsId;
	}

	public void addRunCommand(final java.lang.String runCommand) {
		this._runCommandList.add(runCommand);
	}

	/**
	 * Returns a new array, so changing it does not alter the stored list; an empty list gives a
	 * zero-length array.
	 */
	public java.lang.String[] getRunCommand() {
		return this._runCommandList.toArray(new java.lang.String[0]);
	}

	/**
	 * Replaces rather than appends: the list is cleared first, so setting {"a","b"} after adding
	 * "x" leaves just a and b.
	 */
	public void setRunCommand(final java.lang.String[] runCommands) {
		this._runCommandList.clear();
		for (java.lang.String runCommand : runCommands) this._runCommandList.add(runCommand);
	}

	public java.lang.String getInputStateDir() {
		return this._inputStateDir;
	}

	public java.lang.String getInputStateFile() {
		return this._inputStateFile;
	}

	public java.lang.String getMapInputDir() {
		return this._mapInputDir;
	}

	public Delft3DMapstacksComplexType getMapStacks() {
		return this._mapStacks;
	}

	public java.lang.String getScalarInputFile() {
		return this._scalarInputFile;
	}

	public java.lang.String getSteeringTimeSeriesName() {
		return this._steeringTimeSeriesName;
	}

	/**
	 * Only ValidationException is caught, so a true result means validate returned without
	 * throwing.
	 */
	public boolean isValid() {
		try {
			this.validate();
		}
		catch (org.exolab.castor.xml.ValidationException vex) {
			return false;
		}
		return true;
	}

	public void marshal(final java.io.Writer out)
			throws org.exolab.castor.xml.MarshalException,
			org.exolab.castor.xml.ValidationException {
		org.exolab.castor.xml.Marshaller.marshal(this, out);
	}

	public void marshal(final org.xml.sax.ContentHandler handler)
			throws java.io.IOException,
			org.exolab.castor.xml.MarshalException,
			org.exolab.castor.xml.ValidationException {
		org.exolab.castor.xml.Marshaller.marshal(this, handler);
	}

	public void setDiagnosticsFile(final java.lang.String diagnosticsFile) {
		this._diagnosticsFile = diagnosticsFile;
	}

	public void setInputStateDir(final java.lang.String inputStateDir) {
		this._inputStateDir = inputStateDir;
	}

	public void setInputStateFile(final java.lang.String inputStateFile) {
		this._inputStateFile = inputStateFile;
	}

	public void setMapInputDir(final java.lang.String mapInputDir) {
		this._mapInputDir = mapInputDir;
	}

	public void setMapStacks(final Delft3DMapstacksComplexType mapStacks) {
		this._mapStacks = mapStacks;
	}

	public void setScalarInputFile(final java.lang.String scalarInputFile) {
		this._scalarInputFile = scalarInputFile;
	}

	public void setSteeringTimeSeriesName(final java.lang.String steeringTimeSeriesName) {
		this._steeringTimeSeriesName = steeringTimeSeriesName;
	}

	public static nl.ixvodex.fews.castor.Delft3DPreAdapterComplexType unmarshalDelft3DPreAdapterComplexType(
			final java.io.Reader reader) throws org.exolab.castor.xml.MarshalException,
			org.exolab.castor.xml.ValidationException {
		// Castor builds the object from the reader's XML, using this class as the target type, and
		// the result is cast back to it.
		return (nl.ixvodex.fews.castor.Delft3DPreAdapterComplexType) org.exolab.castor.xml.Unmarshaller
				.unmarshal(nl.ixvodex.fews.castor.Delft3DPreAdapterComplexType.class, reader);
	}

	public void validate() throws org.exolab.castor.xml.ValidationException {
		final org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
		validator.validate(this);
	}

}
