package nl.ixvodex.fews.castor;

import java.util.ArrayList;

import org.exolab.castor.util.IteratorEnumeration;
import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.Unmarshaller;

/**
 * Class SouthernTransferFunctionsFileNamesComplexType.
 */
public class SouthernTransferFunctionsFileNamesComplexType
implements java.io.Serializable {

	private String _configCsvFile;

	private String _parameterCsvFile;

	private String _ratingsCsvFile;

	private String _inputInpFile;

	/**
	 * A raw list of String entries, cast back to String on every read. The add methods cap it at
	 * two output file names.
	 */
	private java.util.ArrayList _outputOutFileList;

	private String _inputXmlFile;

	private String _outputXmlFile;

	private String _diagnosticFile;
	private String _stfLogFile;


	/**
	 * The list is created eagerly so that a fresh instance reports a count of 0, an empty array
	 * and an empty enumeration rather than failing.
	 */
	public SouthernTransferFunctionsFileNamesComplexType() {
		_outputOutFileList = new ArrayList();
	}



	/**
	 * 
	 * 
	 * @param vOutputOutFile
	 * @throws IndexOutOfBoundsException if the collection already holds two
	 *             elements
	 */
	public void addOutputOutFile(final String vOutputOutFile) throws IndexOutOfBoundsException {
		// check maximum size
		if (_outputOutFileList.size() >= 2) {
			// The cap is checked before adding, so a third add throws and leaves the two existing
			// entries unchanged.
			throw new IndexOutOfBoundsException();
		}

		_outputOutFileList.add(vOutputOutFile);
	}

	/**
	 * 
	 * 
	 * @param index
	 * @param vOutputOutFile
	 * @throws IndexOutOfBoundsException if the collection already holds two
	 *             elements or the index given is outside the bounds of the
	 *             collection
	 */
	public void addOutputOutFile(final int index, final String vOutputOutFile) throws IndexOutOfBoundsException {
		// check maximum size
		if (_outputOutFileList.size() >= 2) {
			// The size cap is tested before the index. A full list therefore throws whatever index
			// is given. Otherwise ArrayList accepts 0 to size and shifts later entries right, so
			// adding at 0 to ["a"] gives [new, "a"].
			throw new IndexOutOfBoundsException();
		}

		_outputOutFileList.add(index, vOutputOutFile);
	}

	/**
	 * Method clearOutputOutFile.
	 */
	public void clearOutputOutFile() {
		_outputOutFileList.clear();
	}

	/**
	 * Method enumerateOutputOutFile.
	 * 
	 * @return an Enumeration over all possible elements of this collection
	 */
	public java.util.Enumeration enumerateOutputOutFile() {
		// This wraps the live list iterator. Adding, removing or clearing entries while
		// enumerating makes the next step throw ConcurrentModificationException.
		return new IteratorEnumeration(_outputOutFileList.iterator());
	}

	/**
	 * Returns the value of field 'configCsvFile'.
	 * 
	 * @return String
	 * @return the value of field 'configCsvFile'.
	 */
	public String getConfigCsvFile() {
		return this._configCsvFile;
	}

	/**
	 * Returns the value of field 'diagnosticFile'.
	 * 
	 * @return String
	 * @return the value of field 'diagnosticFile'.
	 */
	public String getDiagnosticFile() {
		return this._diagnosticFile;
	}

	/**
	 * Returns the value of field 'inputInpFile'.
	 * 
	 * @return String
	 * @return the value of field 'inputInpFile'.
	 */
	public String getInputInpFile() {
		return this._inputInpFile;
	}

	/**
	 * Returns the value of field 'inputXmlFile'.
	 * 
	 * @return String
	 * @return the value of field 'inputXmlFile'.
	 */
	public String getInputXmlFile() {
		return this._inputXmlFile;
	}

	/**
	 * 
	 * 
	 * @param index
	 * @throws IndexOutOfBoundsException if the index given is outside the bounds
	 *             of the collection
	 */
	public String getOutputOutFile(final int index) throws IndexOutOfBoundsException {
		// check bounds for index
		if (index < 0 || index > _outputOutFileList.size()) {
			throw new IndexOutOfBoundsException();
		}

		return (String) _outputOutFileList.get(index);
	}

	/**
	 * Method getOutputOutFile.
	 * 
	 * @return String[]
	 */
	public String[] getOutputOutFile() {
		int size = _outputOutFileList.size();
		// A new array is built on each call. Writing into it does not change the list, and an
		// empty list gives a length-zero array.
		String[] mArray = new String[size];
		for (int index = 0; index < size; index++) {
			mArray[index] = (String) _outputOutFileList.get(index);
		}
		return mArray;
	}

	/**
	 * Method getOutputOutFileCount.
	 * 
	 * @return int
	 */
	public int getOutputOutFileCount() {
		return _outputOutFileList.size();
	}

	/**
	 * Returns the value of field 'outputXmlFile'.
	 * 
	 * @return String
	 * @return the value of field 'outputXmlFile'.
	 */
	public String getOutputXmlFile() {
		return this._outputXmlFile;
	}

	/**
	 * Returns the value of field 'parameterCsvFile'.
	 * 
	 * @return String
	 * @return the value of field 'parameterCsvFile'.
	 */
	public String getParameterCsvFile() {
		return this._parameterCsvFile;
	}

	/**
	 * Returns the value of field 'ratingsCsvFile'.
	 * 
	 * @return String
	 * @return the value of field 'ratingsCsvFile'.
	 */
	public String getRatingsCsvFile() {
		return this._ratingsCsvFile;
	}

	public String getStfLogFile() {
		return _stfLogFile;
	}



	/**
	 * Any validation failure becomes false here. Use validate to see which rule failed.
	 */
	public boolean isValid() {
		try {
			validate();
		}catch (org.exolab.castor.xml.ValidationException vex) {
			return false;
		}
		return true;
	}

	/**
	 * 
	 * 
	 * @param out
	 */
	public void marshal(final java.io.Writer out) throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
		Marshaller.marshal(this, out);
	}

	/**
	 * 
	 * 
	 * @param handler
	 */
	public void marshal(final org.xml.sax.ContentHandler handler) throws java.io.IOException, org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
		Marshaller.marshal(this, handler);
	}

	/**
	 * Method removeOutputOutFile.
	 * 
	 * @param vOutputOutFile
	 * @return true if the object was removed from the collection.
	 */
	public boolean removeOutputOutFile(final String vOutputOutFile) {
		// Only the first entry equal to the argument is removed, so a duplicate name stays in the
		// list. Null is matched like any other value.
		boolean removed = _outputOutFileList.remove(vOutputOutFile);
		return removed;
	}

	/**
	 * Sets the value of field 'configCsvFile'.
	 * 
	 * @param configCsvFile the value of field 'configCsvFile'.
	 */
	public void setConfigCsvFile(final String configCsvFile) {
		this._configCsvFile = configCsvFile;
	}

	/**
	 * Sets the value of field 'diagnosticFile'.
	 * 
	 * @param diagnosticFile the value of field 'diagnosticFile'.
	 */
	public void setDiagnosticFile(final String diagnosticFile) {
		this._diagnosticFile = diagnosticFile;
	}

	/**
	 * Sets the value of field 'inputInpFile'.
	 * 
	 * @param inputInpFile the value of field 'inputInpFile'.
	 */
	public void setInputInpFile(final String inputInpFile) {
		this._inputInpFile = inputInpFile;
	}

	/**
	 * Sets the value of field 'inputXmlFile'.
	 * 
	 * @param inputXmlFile the value of field 'inputXmlFile'.
	 */
	public void setInputXmlFile(final String inputXmlFile) {
		this._inputXmlFile = inputXmlFile;
	}

	/**
	 * 
	 * 
	 * @param index
	 * @param vOutputOutFile
	 * @throws IndexOutOfBoundsException if the index given is outside the bounds
	 *             of the collection
	 */
	public void setOutputOutFile(final int index, final String vOutputOutFile) throws IndexOutOfBoundsException {
		// check bounds for index
		if (index < 0 || index > _outputOutFileList.size()) {
			throw new IndexOutOfBoundsException();
		}
		// set only replaces an existing entry and never grows the list. With one entry, index 1
		// passes both checks here, but ArrayList.set still throws.
		if (index >= 2) {
			throw new IndexOutOfBoundsException();
		}

		_outputOutFileList.set(index, vOutputOutFile);
	}

	/**
	 * 
	 * 
	 * @param vOutputOutFileArray
	 */
	public void setOutputOutFile(final String[] vOutputOutFileArray) {
		//-- copy array
		_outputOutFileList.clear();

		// The list is cleared first, so the array replaces the contents rather than appending to
		// them. A null array throws after the clear, which leaves the list empty. Changing the
		// array later does not affect the list.
		for (int i = 0; i < vOutputOutFileArray.length; i++) {
			_outputOutFileList.add(vOutputOutFileArray[i]);
		}
	}

	/**
	 * Sets the value of field 'outputXmlFile'.
	 * 
	 * @param outputXmlFile the value of field 'outputXmlFile'.
	 */
	public void setOutputXmlFile(final String outputXmlFile) {
		this._outputXmlFile = outputXmlFile;
	}

	/**
	 * Sets the value of field 'parameterCsvFile'.
	 * 
	 * @param parameterCsvFile the value of field 'parameterCsvFile'.
	 */
	public void setParameterCsvFile(final String parameterCsvFile) {
		this._parameterCsvFile = parameterCsvFile;
	}

	/**
	 * Sets the value of field 'ratingsCsvFile'.
	 * 
	 * @param ratingsCsvFile the value of field 'ratingsCsvFile'.
	 */
	public void setRatingsCsvFile(final String ratingsCsvFile) {
		this._ratingsCsvFile = ratingsCsvFile;
	}

	public void setStfLogFile(final String stfLogFile) {
		_stfLogFile = stfLogFile;
	}

	/**
	 * Method unmarshalSouthernTransferFunctionsFileNamesComplexType.
	 * 
	 * @param reader
	 * @return the unmarshaled
	 *         nl.ixvodex.fews.castor.SouthernTransferFunctionsFileNamesComplexType
	 */
	public static nl.ixvodex.fews.castor.SouthernTransferFunctionsFileNamesComplexType unmarshalSouthernTransferFunctionsFileNamesComplexType(
			final java.io.Reader reader) throws org.exolab.castor.xml.MarshalException,
			org.exolab.castor.xml.ValidationException
			{
		return (nl.ixvodex.fews.castor.SouthernTransferFunctionsFileNamesComplexType) Unmarshaller.unmarshal(
				nl.ixvodex.fews.castor.SouthernTransferFunctionsFileNamesComplexType.class, reader);
			}

	/**
	 * 
	 * 
	 * @throws org.exolab.castor.xml.ValidationException if this object is an
	 *             invalid instance according to the schema
	 */
	public void validate() throws org.exolab.castor.xml.ValidationException {
		// A new Validator is built per call, so results are never cached.
		org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
		validator.validate(this);
	}

}
