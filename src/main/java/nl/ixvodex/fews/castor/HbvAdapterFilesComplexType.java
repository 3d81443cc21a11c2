/*
 * Holds the adapter file settings as plain fields with getters and setters. The only logic is a
 * presence flag for the primitive outputFileAsBinary: a boolean cannot be null, so
 * _has_outputFileAsBinary records whether a value was supplied. setOutputFileAsBinary raises the
 * flag, deleteOutputFileAsBinary lowers it, and hasOutputFileAsBinary reports it.
 */
package nl.ixvodex.fews.castor;

import java.io.Serializable;

/**
 * Files in the adapter directory: the PI state, input and output files (input and output named
 * without extension), dam flow, initialization and diagnostics files and the property files.
 */
public class HbvAdapterFilesComplexType implements Serializable {

	private String _stateFile;

	private String _inputFile;

	private String _outputFile;

	/**
	 * Starts as false, which is also what getOutputFileAsBinary returns when nothing was set, so
	 * check hasOutputFileAsBinary before relying on it.
	 */
	private boolean _outputFileAsBinary;

	/** keeps track of state for field: _outputFileAsBinary */
	private boolean _has_outputFileAsBinary;

	private String _damFlowFile;

	private String _hbvInitializationFile;

	private String _diagnosticFile;

	/**
	 * Nested group of property file names; like the String fields it has no initializer and stays
	 * null until a setter is called.
	 */
	private HbvModelPropertiesFilesComplexType _propertiesFile;

	public HbvAdapterFilesComplexType() {
		super();
	}

	public String getStateFile() {
		return this._stateFile;
	}

	public void setStateFile(final String stateFile) {
		this._stateFile = stateFile;
	}

	public String getInputFile() {
		return this._inputFile;
	}

	public void setInputFile(final String inputFile) {
		this._inputFile = inputFile;
	}

	public String getOutputFile() {
		return this._outputFile;
	}

	public void setOutputFile(final String outputFile) {
		this._outputFile = outputFile;
	}

	/**
	 * Lowers only the flag and leaves the stored value as it is. After setOutputFileAsBinary(true)
	 * and then this call, hasOutputFileAsBinary returns false while getOutputFileAsBinary still
	 * returns true.
	 */
	public void deleteOutputFileAsBinary() {
		this._has_outputFileAsBinary = false;
	}

	public boolean getOutputFileAsBinary() {
		return this._outputFileAsBinary;
	}

	/** True once the element was read or set. */
	public boolean hasOutputFileAsBinary() {
		return this._has_outputFileAsBinary;
	}

	/**
	 * Raises the flag whatever the value, so setOutputFileAsBinary(false) still makes the field
	 * count as present.
	 */
	public void setOutputFileAsBinary(final boolean outputFileAsBinary) {
		this._outputFileAsBinary = outputFileAsBinary;
		this._has_outputFileAsBinary = true;
	}

	public String getDamFlowFile() {
		return this._damFlowFile;
	}

	public void setDamFlowFile(final String damFlowFile) {
		this._damFlowFile = damFlowFile;
	}

	public String getHbvInitializationFile() {
		return this._hbvInitializationFile;
	}

	public void setHbvInitializationFile(final String hbvInitializationFile) {
		this._hbvInitializationFile = hbvInitializationFile;
	}

	public String getDiagnosticFile() {
		return this._diagnosticFile;
	}

	public void setDiagnosticFile(final String diagnosticFile) {
		this._diagnosticFile = diagnosticFile;
	}

	public HbvModelPropertiesFilesComplexType getPropertiesFile() {
		return this._propertiesFile;
	}

	public void setPropertiesFile(final HbvModelPropertiesFilesComplexType propertiesFile) {
		this._propertiesFile = propertiesFile;
	}

}
