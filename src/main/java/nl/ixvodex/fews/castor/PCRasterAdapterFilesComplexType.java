package nl.ixvodex.fews.castor;

import java.util.ArrayList;

import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.Unmarshaller;
import org.exolab.castor.xml.Validator;

/**
 * Class PCRasterAdapterFilesComplexType.
 */
@SuppressWarnings("unchecked")
public class PCRasterAdapterFilesComplexType implements java.io.Serializable {
	
	
	
	// --------------------------/
	// - Class/Member Variables -
	// --------------------------/

	/**
	 * File to read/write state from/to.
	 */
	private String _stateFile;

	/**
	 * File to read model parameters from.
	 */
	private String _parameterFile;

	/**
	 * List of input files
	 */
	private ArrayList _inputFileList;

	/**
	 * List of output files
	 */
	private ArrayList _outputFileList;

	/**
	 * File for diagnostic info
	 */
	private String _diagnosticFile;

	/**
	 * List of input map stack files.
	 */
	private ArrayList _inputMapStackFileList;

	/**
	 * List of long term input files.
	 */
	private ArrayList _longTermAverageInputFileList;


	// ----------------/
	// - Constructors -
	// ----------------/

	public PCRasterAdapterFilesComplexType() {
		// The lists are created here and never reassigned, so every collection accessor can
		// rely on a non-null list. A fresh instance reports counts of 0 and returns zero-length
		// arrays.
		super();
		// The lists are raw ArrayLists. The typed add and set methods are what keep each list to
		// one element type, and the casts in the getters depend on that.
		_inputFileList = new ArrayList();
		_outputFileList = new ArrayList();
		_inputMapStackFileList = new ArrayList();
		_longTermAverageInputFileList = new ArrayList();
	}


	// -----------/
	// - Methods -
	// -----------/

	/**
	 * Method addInputFile.
	 * 
	 * @param vInputFile
	 * @throws java.lang.IndexOutOfBoundsException if the index
	 * given is outside the bounds of the collection
	 */
	public void addInputFile(final PCRasterFileComplexType vInputFile)
			throws java.lang.IndexOutOfBoundsException {
		_inputFileList.add(vInputFile);
	}

	/**
	 * Method addInputMapStackFile.
	 * 
	 * @param vInputMapStackFile
	 * @throws java.lang.IndexOutOfBoundsException if the index
	 * given is outside the bounds of the collection
	 */
	public void addInputMapStackFile(final String vInputMapStackFile)
			throws java.lang.IndexOutOfBoundsException {
		// Appends at the end. ArrayList accepts duplicates and null, so both are stored as given.
		_inputMapStackFileList.add(vInputMapStackFile);
	}

	/**
	 * Method addInputMapStackFile.
	 * 
	 * @param index
	 * @param vInputMapStackFile
	 * @throws java.lang.IndexOutOfBoundsException if the index
	 * given is outside the bounds of the collection
	 */
	public void addInputMapStackFile(final int index,
			final String vInputMapStackFile)
			throws java.lang.IndexOutOfBoundsException {
		// Inserts before the element now at index and shifts later elements up by one. ArrayList
		// accepts index 0 through size, where size appends; any other index throws
		// IndexOutOfBoundsException.
		_inputMapStackFileList.add(index, vInputMapStackFile);
	}

	/**
	 * Method addLongTermAverageInputFile.
	 * 
	 * @param vLongTermAverageInputFile
	 * @throws java.lang.IndexOutOfBoundsException if the index
	 * given is outside the bounds of the collection
	 */
	public void addLongTermAverageInputFile(
			final PCRasterLongTermAverageInputFileComplexType vLongTermAverageInputFile)
			throws java.lang.IndexOutOfBoundsException {
		// Appends at the end, so the order of the long-term average inputs is the order in which
		// they were added.
		_longTermAverageInputFileList.add(vLongTermAverageInputFile);
	}

	/**
	 * Method addLongTermAverageInputFile.
	 * 
	 * @param index
	 * @param vLongTermAverageInputFile
	 * @throws java.lang.IndexOutOfBoundsException if the index
	 * given is outside the bounds of the collection
	 */
	public void addLongTermAverageInputFile(
			final int index,
			final PCRasterLongTermAverageInputFileComplexType vLongTermAverageInputFile)
			throws java.lang.IndexOutOfBoundsException {
		// Same insertion rule as addInputMapStackFile(int, String): index may range from 0 to the
		// current count.
		_longTermAverageInputFileList.add(index, vLongTermAverageInputFile);
	}

	/**
	 * Method addOutputFile.
	 * 
	 * @param vOutputFile
	 * @throws java.lang.IndexOutOfBoundsException if the index
	 * given is outside the bounds of the collection
	 */
	public void addOutputFile(final PCRasterFileComplexType vOutputFile)
			throws java.lang.IndexOutOfBoundsException {
		// Appends. The same instance can be added more than once and then appears at each of those
		// positions.
		_outputFileList.add(vOutputFile);
	}

	/**
	 * Method addOutputFile.
	 * 
	 * @param index
	 * @param vOutputFile
	 * @throws java.lang.IndexOutOfBoundsException if the index
	 * given is outside the bounds of the collection
	 */
	public void addOutputFile(final int index,
			final PCRasterFileComplexType vOutputFile)
			throws java.lang.IndexOutOfBoundsException {
		// Inserts and shifts later entries up. An index equal to getOutputFileCount() appends.
		_outputFileList.add(index, vOutputFile);
	}

	/**
	 * Method clearInputMapStackFile.
	 */
	public void clearInputMapStackFile() {
		// Empties the list in place. Arrays returned earlier by getInputMapStackFile() are
		// separate copies and keep their contents.
		_inputMapStackFileList.clear();
	}

	/**
	 * Method clearLongTermAverageInputFile.
	 */
	public void clearLongTermAverageInputFile() {
		_longTermAverageInputFileList.clear();
	}

	/**
	 * Method clearOutputFile.
	 */
	public void clearOutputFile() {
		_outputFileList.clear();
	}

	/**
	 * Method enumerateInputMapStackFile.
	 * 
	 * @return an Enumeration over all
	 * possible elements of this collection
	 */
	public java.util.Enumeration enumerateInputMapStackFile() {
		// The enumeration walks the live list through its iterator. Adding or removing entries
		// before it is exhausted makes the ArrayList iterator fail with
		// ConcurrentModificationException.
		return new org.exolab.castor.util.IteratorEnumeration(_inputMapStackFileList.iterator());
	}

	/**
	 * Method enumerateLongTermAverageInputFile.
	 * 
	 * @return an Enumeration over all
	 * possible elements of this collection
	 */
	public java.util.Enumeration enumerateLongTermAverageInputFile() {
		// Walks the live list, so the list must not change while this enumeration is in use.
		return new org.exolab.castor.util.IteratorEnumeration(_longTermAverageInputFileList.iterator());
	}

	/**
	 * Method enumerateOutputFile.
	 * 
	 * @return an Enumeration over all
	 * possible elements of this collection
	 */
	public java.util.Enumeration enumerateOutputFile() {
		// Walks the live list, so the list must not change while this enumeration is in use.
		return new org.exolab.castor.util.IteratorEnumeration(_outputFileList.iterator());
	}

	/**
	 * Returns the value of field 'diagnosticFile'. The field
	 * 'diagnosticFile' has the following description: File for
	 * diagnostic info
	 * 
	 * @return the value of field 'DiagnosticFile'.
	 */
	public String getDiagnosticFile() {
		return this._diagnosticFile;
	}

	/**
	 * Method getInputFile.
	 * 
	 * @param index
	 * @throws java.lang.IndexOutOfBoundsException if the index
	 * given is outside the bounds of the collection
	 * @return the value of the
	 * PCRasterFileComplexType at the given index
	 */
	public PCRasterFileComplexType getInputFile(final int index)
			throws java.lang.IndexOutOfBoundsException {
		//-- check bounds for index
		if (index < 0 || index > _inputFileList.size()) {
			throw new IndexOutOfBoundsException();
		}

		return (PCRasterFileComplexType) _inputFileList.get(index);
	}

	/**
	 * Method getInputFile.Returns the contents of the collection
	 * in an Array.
	 * 
	 * @return this collection as an Array
	 */
	public PCRasterFileComplexType[] getInputFile() {
		final int size = _inputFileList.size();
		final PCRasterFileComplexType[] mArray = new PCRasterFileComplexType[size];
		for (int index = 0; index < size; index++) {
			mArray[index] = (PCRasterFileComplexType) _inputFileList.get(index);
		}
		return mArray;
	}

	/**
	 * Method getInputFileCount.
	 * 
	 * @return the size of this collection
	 */
	public int getInputFileCount() {
		return _inputFileList.size();
	}

	/**
	 * Method getInputMapStackFile.
	 * 
	 * @param index
	 * @throws java.lang.IndexOutOfBoundsException if the index
	 * given is outside the bounds of the collection
	 * @return the value of the String at the given index
	 */
	public String getInputMapStackFile(final int index)
			throws java.lang.IndexOutOfBoundsException {
		//-- check bounds for index
		if (index < 0 || index > _inputMapStackFileList.size()) {
			throw new IndexOutOfBoundsException();
		}

		return (String) _inputMapStackFileList.get(index);
	}

	/**
	 * Method getInputMapStackFile.Returns the contents of the
	 * collection in an Array.
	 * 
	 * @return this collection as an Array
	 */
	public String[] getInputMapStackFile() {
		// Copies element by element into a new array, so the caller can change the array without
		// touching this object. For an empty list the result is a zero-length array, never null.
		final int size = _inputMapStackFileList.size();
		final String[] mArray = new String[size];
		for (int index = 0; index < size; index++) {
			mArray[index] = (String) _inputMapStackFileList.get(index);
		}
		return mArray;
	}

	/**
	 * Method getInputMapStackFileCount.
	 * 
	 * @return the size of this collection
	 */
	public int getInputMapStackFileCount() {
		return _inputMapStackFileList.size();
	}

	/**
	 * Method getLongTermAverageInputFile.
	 * 
	 * @param index
	 * @throws java.lang.IndexOutOfBoundsException if the index
	 * given is outside the bounds of the collection
	 * @return the value of the
	 * PCRasterLongTermAverageInputFileComplexType at the given
	 * index
	 */
	public PCRasterLongTermAverageInputFileComplexType getLongTermAverageInputFile(
			final int index) throws java.lang.IndexOutOfBoundsException {
		//-- check bounds for index
		if (index < 0 || index > _longTermAverageInputFileList.size()) {
			throw new IndexOutOfBoundsException();
		}

		return (PCRasterLongTermAverageInputFileComplexType) _longTermAverageInputFileList.get(index);
	}

	/**
	 * Method getLongTermAverageInputFile.Returns the contents of
	 * the collection in an Array.
	 * 
	 * @return this collection as an Array
	 */
	public PCRasterLongTermAverageInputFileComplexType[] getLongTermAverageInputFile() {
		final int size = _longTermAverageInputFileList.size();
		// The array is new, but its elements are the same objects held in the list. Changing an
		// element through the array changes this object too.
		final PCRasterLongTermAverageInputFileComplexType[] mArray = new PCRasterLongTermAverageInputFileComplexType[size];
		for (int index = 0; index < size; index++) {
			mArray[index] = (PCRasterLongTermAverageInputFileComplexType) _longTermAverageInputFileList.get(index);
		}
		return mArray;
	}

	/**
	 * Method getLongTermAverageInputFileCount.
	 * 
	 * @return the size of this collection
	 */
	public int getLongTermAverageInputFileCount() {
		return _longTermAverageInputFileList.size();
	}

	/**
	 * Method getOutputFile.
	 * 
	 * @param index
	 * @throws java.lang.IndexOutOfBoundsException if the index
	 * given is outside the bounds of the collection
	 * @return the value of the
	 * PCRasterFileComplexType at the given index
	 */
	public PCRasterFileComplexType getOutputFile(final int index)
			throws java.lang.IndexOutOfBoundsException {
		//-- check bounds for index
		if (index < 0 || index > _outputFileList.size()) {
			throw new IndexOutOfBoundsException();
		}

		return (PCRasterFileComplexType) _outputFileList.get(index);
	}

	/**
	 * Method getOutputFile.Returns the contents of the collection
	 * in an Array.
	 * 
	 * @return this collection as an Array
	 */
	public PCRasterFileComplexType[] getOutputFile() {
		final int size = _outputFileList.size();
		// The array is new, but its elements are the same objects held in the list. Changing an
		// element through the array changes this object too.
		final PCRasterFileComplexType[] mArray = new PCRasterFileComplexType[size];
		for (int index = 0; index < size; index++) {
			mArray[index] = (PCRasterFileComplexType) _outputFileList.get(index);
		}
		return mArray;
	}

	/**
	 * Method getOutputFileCount.
	 * 
	 * @return the size of this collection
	 */
	public int getOutputFileCount() {
		return _outputFileList.size();
	}

	/**
	 * Returns the value of field 'parameterFile'. The field
	 * 'parameterFile' has the following description: File to read
	 * model parameters from.
	 * 
	 * @return the value of field 'ParameterFile'.
	 */
	public String getParameterFile() {
		return this._parameterFile;
	}

	/**
	 * Returns the value of field 'stateFile'. The field
	 * 'stateFile' has the following description: File to
	 * read/write state from/to.
	 * 
	 * @return the value of field 'StateFile'.
	 */
	public String getStateFile() {
		return this._stateFile;
	}

	/**
	 * Method isValid.
	 * 
	 * @return true if this object is valid according to the
	 * schema
	 */
	public boolean isValid() {
		// A failed validation is reported only as false. Call validate() directly to get the
		// ValidationException with its reason.
		try {
			validate();
		} catch (final org.exolab.castor.xml.ValidationException vex) {
			return false;
		}
		return true;
	}

	/**
	 * Method marshal.
	 * 
	 * @param out
	 * @throws org.exolab.castor.xml.MarshalException if object is
	 * null or if any SAXException is thrown during marshaling
	 * @throws org.exolab.castor.xml.ValidationException if this
	 * object is an invalid instance according to the schema
	 */
	public void marshal(final java.io.Writer out)
			throws org.exolab.castor.xml.MarshalException,
			org.exolab.castor.xml.ValidationException {
		// Castor's static Marshaller writes this object as XML. As the throws clause states, an
		// object that does not validate against the schema raises ValidationException here.
		Marshaller.marshal(this, out);
	}

	/**
	 * Method marshal.
	 * 
	 * @param handler
	 * @throws java.io.IOException if an IOException occurs during
	 * marshaling
	 * @throws org.exolab.castor.xml.ValidationException if this
	 * object is an invalid instance according to the schema
	 * @throws org.exolab.castor.xml.MarshalException if object is
	 * null or if any SAXException is thrown during marshaling
	 */
	public void marshal(final org.xml.sax.ContentHandler handler)
			throws java.io.IOException, org.exolab.castor.xml.MarshalException,
			org.exolab.castor.xml.ValidationException {
		Marshaller.marshal(this, handler);
	}

	/**
	 * Method removeInputMapStackFile.
	 * 
	 * @param vInputMapStackFile
	 * @return true if the object was removed from the collection.
	 */
	public boolean removeInputMapStackFile(final String vInputMapStackFile) {
		// ArrayList.remove(Object) removes only the first entry that is equal by String.equals.
		// With duplicates the later copies stay, and false means no equal entry existed.
		final boolean removed = _inputMapStackFileList.remove(vInputMapStackFile);
		return removed;
	}

	/**
	 * Method removeLongTermAverageInputFile.
	 * 
	 * @param vLongTermAverageInputFile
	 * @return true if the object was removed from the collection.
	 */
	public boolean removeLongTermAverageInputFile(
			final PCRasterLongTermAverageInputFileComplexType vLongTermAverageInputFile) {
		final boolean removed = _longTermAverageInputFileList.remove(vLongTermAverageInputFile);
		return removed;
	}

	/**
	 * Method removeOutputFile.
	 * 
	 * @param vOutputFile
	 * @return true if the object was removed from the collection.
	 */
	public boolean removeOutputFile(
			final PCRasterFileComplexType vOutputFile) {
		// PCRasterFileComplexType does not override equals, so only the very same instance
		// is removed. A copy with identical field values returns false.
		final boolean removed = _outputFileList.remove(vOutputFile);
		return removed;
	}

	/**
	 * Sets the value of field 'diagnosticFile'. The field
	 * 'diagnosticFile' has the following description: File for
	 * diagnostic info
	 * 
	 * @param diagnosticFile the value of field 'diagnosticFile'.
	 */
	public void setDiagnosticFile(final String diagnosticFile) {
		this._diagnosticFile = diagnosticFile;
	}

	/**
	 * Method setInputMapStackFile.
	 * 
	 * @param index
	 * @param vInputMapStackFile
	 * @throws java.lang.IndexOutOfBoundsException if the index
	 * given is outside the bounds of the collection
	 */
	public void setInputMapStackFile(final int index,
			final String vInputMapStackFile)
			throws java.lang.IndexOutOfBoundsException {
		//-- check bounds for index
		if (index < 0 || index > _inputMapStackFileList.size()) {
			throw new IndexOutOfBoundsException();
		}

		// Replaces the entry at index and never grows the list. Use addInputMapStackFile to
		// append.
		_inputMapStackFileList.set(index, vInputMapStackFile);
	}

	/**
	 * Method setInputMapStackFile.
	 * 
	 * @param inputMapStackFileArray
	 */
	public void setInputMapStackFile(final String[] inputMapStackFileArray) {
		// -- copy array
		_inputMapStackFileList.clear();

		// The list is cleared before this loop, so a null array throws NullPointerException with
		// the list already empty. Null elements inside the array are stored as given.
		for (int i = 0; i < inputMapStackFileArray.length; i++) {
			_inputMapStackFileList.add(inputMapStackFileArray[i]);
		}
	}

	/**
	 * Method setLongTermAverageInputFile.
	 * 
	 * @param index
	 * @param vLongTermAverageInputFile
	 * @throws java.lang.IndexOutOfBoundsException if the index
	 * given is outside the bounds of the collection
	 */
	public void setLongTermAverageInputFile(
			final int index,
			final PCRasterLongTermAverageInputFileComplexType vLongTermAverageInputFile)
			throws java.lang.IndexOutOfBoundsException {
		//-- check bounds for index
		if (index < 0 || index > _longTermAverageInputFileList.size()) {
			throw new IndexOutOfBoundsException();
		}

		_longTermAverageInputFileList.set(index, vLongTermAverageInputFile);
	}

	/**
	 * Method setLongTermAverageInputFile.
	 * 
	 * @param longTermAverageInputFileArray
	 */
	public void setLongTermAverageInputFile(
			final PCRasterLongTermAverageInputFileComplexType[] longTermAverageInputFileArray) {
		//-- copy array
		_longTermAverageInputFileList.clear();

		// The list is cleared first, so a null array leaves it empty when the NullPointerException
		// is thrown. Array order becomes list order.
		for (int i = 0; i < longTermAverageInputFileArray.length; i++) {
			_longTermAverageInputFileList.add(longTermAverageInputFileArray[i]);
		}
	}

	/**
	 * Method setOutputFile.
	 * 
	 * @param index
	 * @param vOutputFile
	 * @throws java.lang.IndexOutOfBoundsException if the index
	 * given is outside the bounds of the collection
	 */
	public void setOutputFile(final int index,
			final PCRasterFileComplexType vOutputFile)
			throws java.lang.IndexOutOfBoundsException {
		//-- check bounds for index
		if (index < 0 || index > _outputFileList.size()) {
			throw new IndexOutOfBoundsException();
		}

		_outputFileList.set(index, vOutputFile);
	}

	/**
	 * Method setOutputFile.
	 * 
	 * @param outputFileArray
	 */
	public void setOutputFile(
			final PCRasterFileComplexType[] outputFileArray) {
		//-- copy array
		_outputFileList.clear();

		// The list is cleared first, so a null array leaves it empty when the NullPointerException
		// is thrown. Array order becomes list order.
		for (int i = 0; i < outputFileArray.length; i++) {
			_outputFileList.add(outputFileArray[i]);
		}
	}

	/**
	 * Sets the value of field 'parameterFile'. The field
	 * 'parameterFile' has the following description: File to read
	 * model parameters from.
	 * 
	 * @param parameterFile the value of field 'parameterFile'.
	 */
	public void setParameterFile(final String parameterFile) {
		this._parameterFile = parameterFile;
	}

	/**
	 * Sets the value of field 'stateFile'. The field 'stateFile'
	 * has the following description: File to read/write state
	 * from/to.
	 * 
	 * @param stateFile the value of field 'stateFile'.
	 */
	public void setStateFile(final String stateFile) {
		this._stateFile = stateFile;
	}

	/**
	 * Method unmarshalPCRasterAdapterFilesComplexType.
	 * 
	 * @param reader
	 * @throws org.exolab.castor.xml.MarshalException if object is
	 * null or if any SAXException is thrown during marshaling
	 * @throws org.exolab.castor.xml.ValidationException if this
	 * object is an invalid instance according to the schema
	 * @return the unmarshaled
	 * nl.ixvodex.fews.castor.PCRasterAdapterFilesComplexType
	 */
	public static nl.ixvodex.fews.castor.PCRasterAdapterFilesComplexType unmarshalPCRasterAdapterFilesComplexType(
			final java.io.Reader reader)
			throws org.exolab.castor.xml.MarshalException,
			org.exolab.castor.xml.ValidationException {
		// The class argument tells Castor which type to build, which is what makes this cast hold.
		return (nl.ixvodex.fews.castor.PCRasterAdapterFilesComplexType) Unmarshaller.unmarshal(nl.ixvodex.fews.castor.PCRasterAdapterFilesComplexType.class,
				reader);
	}

	/**
	 * Method validate.
	 * 
	 * @throws org.exolab.castor.xml.ValidationException if this
	 * object is an invalid instance according to the schema
	 */
	public void validate() throws org.exolab.castor.xml.ValidationException {
		final Validator validator = new Validator();
		validator.validate(this);
	}

}
