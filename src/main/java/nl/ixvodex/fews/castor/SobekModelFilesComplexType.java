package nl.ixvodex.fews.castor;

import java.util.ArrayList;

import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.Unmarshaller;
import org.exolab.castor.xml.Validator;

/**
 * Model files of a Sobek Model.
 */
@SuppressWarnings("all")
public class SobekModelFilesComplexType implements java.io.Serializable {


	// --------------------------/
	// - Class/Member Variables -/
	// -------------------------/

	/**
	 * Field _useNefis4
	 */
	private boolean _useNefis4 = false;

	/**
	 * keeps track of state for field: _useNefis4
	 */
	private boolean _has_useNefis4;

	/**
	 * Field _mdaFile
	 */
	private java.lang.String _mdaFile;

	/**
	 * Field _dataFile
	 */
	private java.lang.String _dataFile;

	/**
	 * Field _definitionFile
	 */
	private java.lang.String _definitionFile;

	/**
	 * Field _rstDataClusterFile
	 */
	private java.lang.String _rstDataClusterFile;

	/**
	 * Field _modelRunPeriodFile
	 */
	private java.lang.String _modelRunPeriodFile;

	/**
	 * Field _logFile
	 */
	private java.lang.String _logFile;

	/**
	 * Field _hisFileList
	 */
	private java.util.ArrayList _hisFileList = new ArrayList();

	/**
	 * Field _mapFile
	 */
	private java.lang.String _mapFile;

	/**
	 * Field _returnFile
	 */
	private java.lang.String _returnFile;

	// -----------/
	// - Methods -/
	// ----------/

	/**
	 * Method addHisFile.
	 * 
	 * @param vHisFile
	 * @throws java.lang.IndexOutOfBoundsException
	 *             if the index given is outside the bounds of the collection
	 */
	public void addHisFile(final java.lang.String vHisFile) throws java.lang.IndexOutOfBoundsException {
		// Appends to the end of the list. Null and duplicate file names are both accepted.
		_hisFileList.add(vHisFile);
	} // -- void addHisFile(java.lang.String)

	/**
	 * Method addHisFile.
	 * 
	 * @param index
	 * @param vHisFile
	 * @throws java.lang.IndexOutOfBoundsException
	 *             if the index given is outside the bounds of the collection
	 */
	public void addHisFile(final int index, final java.lang.String vHisFile) throws java.lang.IndexOutOfBoundsException {
		// Valid positions run from 0 up to the current count inclusive, and later names shift up
		// by one. Any other index makes the list throw IndexOutOfBoundsException.
		_hisFileList.add(index, vHisFile);
	} // -- void addHisFile(int, java.lang.String)

	/**
	 * Method clearHisFile.
	 */
	public void clearHisFile() {
		// Empties the list in place. Arrays already returned by getHisFile() keep their entries.
		_hisFileList.clear();
	} // -- void clearHisFile()

	/**
	 * Method deleteUseNefis4.
	 */
	public void deleteUseNefis4() {
		// Only the flag is cleared. _useNefis4 keeps its last value, so getUseNefis4() can still
		// return true after this call.
		this._has_useNefis4 = false;
	} // -- void deleteUseNefis4()

	/**
	 * Method enumerateHisFile.
	 * 
	 * @return Enumeration
	 */
	public java.util.Enumeration enumerateHisFile() {
		// This wraps a live iterator over the list. Changing the list while the enumeration is in
		// use makes its next step throw ConcurrentModificationException.
		return new org.exolab.castor.util.IteratorEnumeration(_hisFileList.iterator());
	} // -- java.util.Enumeration enumerateHisFile()

	/**
	 * Returns the value of field 'dataFile'.
	 * 
	 * @return the value of field 'DataFile'.
	 */
	public java.lang.String getDataFile() {
		return this._dataFile;
	} // -- java.lang.String getDataFile()

	/**
	 * Returns the value of field 'definitionFile'.
	 * 
	 * @return the value of field 'DefinitionFile'.
	 */
	public java.lang.String getDefinitionFile() {
		return this._definitionFile;
	} // -- java.lang.String getDefinitionFile()

	/**
	 * Method getHisFile.
	 * 
	 * @param index
	 * @throws java.lang.IndexOutOfBoundsException
	 *             if the index given is outside the bounds of the collection
	 * @return HisFile
	 */
	public java.lang.String getHisFile(final int index) throws java.lang.IndexOutOfBoundsException {
		// -- check bounds for index
		if ((index < 0) || (index > _hisFileList.size())) {
			throw new IndexOutOfBoundsException();
		}

		// The element is cast to String. Only Strings can be stored through the methods of this
		// class.
		return (String) _hisFileList.get(index);
	} // -- java.lang.String getHisFile(int)

	/**
	 * Method getHisFile.Returns the contents of the collection in an Array.
	 * 
	 * @return HisFile
	 */
	public java.lang.String[] getHisFile() {
		// Builds a new array sized to the current count, so an empty list gives an empty array,
		// never null. Changing the array does not touch the list.
		int size = _hisFileList.size();
		String[] mArray = new String[size];
		for (int index = 0; index < size; index++) {
			mArray[index] = (String) _hisFileList.get(index);
		}
		return mArray;
	} // -- java.lang.String[] getHisFile()

	/**
	 * Method getHisFileCount.
	 * 
	 * @return the size of this collection
	 */
	public int getHisFileCount() {
		return _hisFileList.size();
	} // -- int getHisFileCount()

	/**
	 * Returns the value of field 'logFile'.
	 * 
	 * @return the value of field 'LogFile'.
	 */
	public java.lang.String getLogFile() {
		return this._logFile;
	} // -- java.lang.String getLogFile()

	/**
	 * Returns the value of field 'mapFile'.
	 * 
	 * @return the value of field 'MapFile'.
	 */
	public java.lang.String getMapFile() {
		return this._mapFile;
	} // -- java.lang.String getMapFile()

	/**
	 * Returns the value of field 'mdaFile'.
	 * 
	 * @return the value of field 'MdaFile'.
	 */
	public java.lang.String getMdaFile() {
		return this._mdaFile;
	} // -- java.lang.String getMdaFile()

	/**
	 * Returns the value of field 'modelRunPeriodFile'.
	 * 
	 * @return the value of field 'ModelRunPeriodFile'.
	 */
	public java.lang.String getModelRunPeriodFile() {
		return this._modelRunPeriodFile;
	} // -- java.lang.String getModelRunPeriodFile()

	/**
	 * Returns the value of field 'returnFile'.
	 * 
	 * @return the value of field 'ReturnFile'.
	 */
	public java.lang.String getReturnFile() {
		return this._returnFile;
	} // -- java.lang.String getReturnFile()

	/**
	 * Returns the value of field 'rstDataClusterFile'.
	 * 
	 * @return the value of field 'RstDataClusterFile'.
	 */
	public java.lang.String getRstDataClusterFile() {
		return this._rstDataClusterFile;
	} // -- java.lang.String getRstDataClusterFile()

	/**
	 * Returns the value of field 'useNefis4'.
	 * 
	 * @return the value of field 'UseNefis4'.
	 */
	public boolean getUseNefis4() {
		// The flag is never consulted here. An unset value and an explicit false both return
		// false, and only hasUseNefis4() tells them apart.
		return this._useNefis4;
	} // -- boolean getUseNefis4()

	/**
	 * Method hasUseNefis4.
	 * 
	 * @return true if UseNefis4 has been set
	 */
	public boolean hasUseNefis4() {
		// Stays false until setUseNefis4 is called, even though getUseNefis4() already returns the
		// default false. It goes back to false after deleteUseNefis4().
		return this._has_useNefis4;
	} // -- boolean hasUseNefis4()

	/**
	 * Method isValid.
	 * 
	 * @return true if this object is valid according to the schema
	 */
	public boolean isValid() {
		// Only a ValidationException is turned into false. Any other exception still propagates.
		try {
			validate();
		} catch (org.exolab.castor.xml.ValidationException vex) {
			return false;
		}
		return true;
	} // -- boolean isValid()

	/**
	 * Method marshal.
	 * 
	 * @param out
	 */
	public void marshal(final java.io.Writer out)
			throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
		// Writes this object as XML through Castor's static marshaller. Failures surface as the
		// declared exceptions.
		Marshaller.marshal(this, out);
	} // -- void marshal(java.io.Writer)

	/**
	 * Method marshal.
	 * 
	 * @param handler
	 */
	public void marshal(final org.xml.sax.ContentHandler handler)
			throws java.io.IOException, org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
		Marshaller.marshal(this, handler);
	} // -- void marshal(org.xml.sax.ContentHandler)

	/**
	 * Method removeHisFile.
	 * 
	 * @param vHisFile
	 * @return true if the object was removed from the collection.
	 */
	public boolean removeHisFile(final java.lang.String vHisFile) {
		// Removes only the first name equal to the argument by String equality. If none matches,
		// it returns false and leaves the list unchanged.
		boolean removed = _hisFileList.remove(vHisFile);
		return removed;
	} // -- boolean removeHisFile(java.lang.String)

	/**
	 * Sets the value of field 'dataFile'.
	 * 
	 * @param dataFile
	 *            the value of field 'dataFile'.
	 */
	public void setDataFile(final java.lang.String dataFile) {
		this._dataFile = dataFile;
	} // -- void setDataFile(java.lang.String)

	/**
	 * Sets the value of field 'definitionFile'.
	 * 
	 * @param definitionFile
	 *            the value of field 'definitionFile'.
	 */
	public void setDefinitionFile(final java.lang.String definitionFile) {
		this._definitionFile = definitionFile;
	} // -- void setDefinitionFile(java.lang.String)

	/**
	 * Method setHisFile.
	 * 
	 * @param index
	 * @param vHisFile
	 * @throws java.lang.IndexOutOfBoundsException
	 *             if the index given is outside the bounds of the collection
	 */
	public void setHisFile(final int index, final java.lang.String vHisFile) throws java.lang.IndexOutOfBoundsException {
		// -- check bounds for index
		if ((index < 0) || (index > _hisFileList.size())) {
			throw new IndexOutOfBoundsException();
		}
		// Replaces an existing name. The list never grows here, so this cannot append.
		_hisFileList.set(index, vHisFile);
	} // -- void setHisFile(int, java.lang.String)

	/**
	 * Method setHisFile.
	 * 
	 * @param hisFileArray
	 */
	public void setHisFile(final java.lang.String[] hisFileArray) {
		// -- copy array
		_hisFileList.clear();
		// A null array throws NullPointerException only after the list was cleared, which leaves
		// it empty. Names are copied one by one, so later changes to the array do not reach the
		// list.
		for (int i = 0; i < hisFileArray.length; i++) {
			_hisFileList.add(hisFileArray[i]);
		}
	} // -- void setHisFile(java.lang.String[])

	/**
	 * Sets the value of field 'logFile'.
	 * 
	 * @param logFile
	 *            the value of field 'logFile'.
	 */
	public void setLogFile(final java.lang.String logFile) {
		this._logFile = logFile;
	} // -- void setLogFile(java.lang.String)

	/**
	 * Sets the value of field 'mapFile'.
	 * 
	 * @param mapFile
	 *            the value of field 'mapFile'.
	 */
	public void setMapFile(final java.lang.String mapFile) {
		this._mapFile = mapFile;
	} // -- void setMapFile(java.lang.String)

	/**
	 * Sets the value of field 'mdaFile'.
	 * 
	 * @param mdaFile
	 *            the value of field 'mdaFile'.
	 */
	public void setMdaFile(final java.lang.String mdaFile) {
		this._mdaFile = mdaFile;
	} // -- void setMdaFile(java.lang.String)

	/**
	 * Sets the value of field 'modelRunPeriodFile'.
	 * 
	 * @param modelRunPeriodFile
	 *            the value of field 'modelRunPeriodFile'.
	 */
	public void setModelRunPeriodFile(final java.lang.String modelRunPeriodFile) {
		this._modelRunPeriodFile = modelRunPeriodFile;
	} // -- void setModelRunPeriodFile(java.lang.String)

	/**
	 * Sets the value of field 'returnFile'.
	 * 
	 * @param returnFile
	 *            the value of field 'returnFile'.
	 */
	public void setReturnFile(final java.lang.String returnFile) {
		this._returnFile = returnFile;
	} // -- void setReturnFile(java.lang.String)

	/**
	 * Sets the value of field 'rstDataClusterFile'.
	 * 
	 * @param rstDataClusterFile
	 *            the value of field 'rstDataClusterFile'.
	 */
	public void setRstDataClusterFile(final java.lang.String rstDataClusterFile) {
		this._rstDataClusterFile = rstDataClusterFile;
	} // -- void setRstDataClusterFile(java.lang.String)

	/**
	 * Sets the value of field 'useNefis4'.
	 * 
	 * @param useNefis4
	 *            the value of field 'useNefis4'.
	 */
	public void setUseNefis4(final boolean useNefis4) {
		this._useNefis4 = useNefis4;
		// Storing the value alone would leave hasUseNefis4() reporting false. Setting false here
		// still counts as set.
		this._has_useNefis4 = true;
	} // -- void setUseNefis4(boolean)

	/**
	 * Method unmarshalSobekModelFilesComplexType.
	 * 
	 * @param reader
	 * @return the unmarshaled SobekModelFilesComplexType
	 */
	public static nl.ixvodex.fews.castor.SobekModelFilesComplexType unmarshalSobekModelFilesComplexType(
			final java.io.Reader reader) throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
		// The target class is passed explicitly, and the cast relies on the unmarshaller returning
		// an instance of it.
		return (nl.ixvodex.fews.castor.SobekModelFilesComplexType) Unmarshaller.unmarshal(nl.ixvodex.fews.castor.SobekModelFilesComplexType.class,
				reader);
	} // -- SobekModelFilesComplexType unmarshalSobekModelFilesComplexType(java.io.Reader)

	/**
	 * Method validate.
	 */
	public void validate() throws org.exolab.castor.xml.ValidationException {
		// A fresh Validator is made on every call. It throws ValidationException when this object
		// breaks a rule of its descriptor.
		Validator validator = new Validator();
		validator.validate(this);
	} // -- void validate()

}
