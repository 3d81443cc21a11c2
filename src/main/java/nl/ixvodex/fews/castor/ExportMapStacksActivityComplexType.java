package nl.ixvodex.fews.castor;

import java.util.ArrayList;

import nl.ixvodex.fews.castor.types.GridFormatEnumStringType;

import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.Unmarshaller;
import org.exolab.castor.xml.Validator;

/**
 * Class ExportMapStacksActivityComplexType.
 */
public class ExportMapStacksActivityComplexType implements java.io.Serializable {

	// --------------------------/
	// - Class/Member Variables -/
	// --------------------------/

	/** Field _description */
	private java.lang.String _description;

	/** Field _exportFile */
	private java.lang.String _exportFile;

	/** Field _gridFileList */
	private java.util.ArrayList _gridFileList;

	/** Field _gridFormat */
	private GridFormatEnumStringType _gridFormat;

	/** Field _ignoreRunPeriod */
	private boolean _ignoreRunPeriod = false;

	/** keeps track of state for field: _ignoreRunPeriod */
	private boolean _has_ignoreRunPeriod;

	/** Field _timeSeriesSet */
	private TimeSeriesSetComplexType _timeSeriesSet;

	/** Field _properties */
	private PropertiesComplexType _properties;

	// ----------------/
	// - Constructors -/
	// ----------------/

	public ExportMapStacksActivityComplexType() {
		super();
		// The list is created up front, so the collection methods never need a null check. It is a
		// raw list, so elements are cast back to GridFile when read.
		this._gridFileList = new ArrayList<>();
	}

	// -----------/
	// - Methods -/
	// -----------/

	/**
	 * Method addGridFile.
	 * 
	 * @param vGridFile
	 * @throws IndexOutOfBoundsException if the index would be outside the bounds
	 *                                   of the array
	 */
	public void addGridFile(GridFile vGridFile)
			throws IndexOutOfBoundsException {
		// Null and duplicate entries are accepted.
		_gridFileList.add(vGridFile);
	} // -- void addGridFile(GridFile)

	/**
	 * Method addGridFile.
	 * 
	 * @param index
	 * @param vGridFile
	 * @throws IndexOutOfBoundsException if the index would be outside the bounds
	 *                                   of the array
	 */
	public void addGridFile(int index, GridFile vGridFile)
			throws IndexOutOfBoundsException {
		// index may equal the current size, which appends. Any value outside 0..size throws from
		// ArrayList.add.
		_gridFileList.add(index, vGridFile);
	} // -- void addGridFile(int, GridFile)

	/**
	 * Method clearGridFile.
	 */
	public void clearGridFile() {
		// Empties the same list instance in place.
		_gridFileList.clear();
	} // -- void clearGridFile()

	/**
	 * Method deleteIgnoreRunPeriod.
	 */
	public void deleteIgnoreRunPeriod() {
		// Only the has-flag is cleared; getIgnoreRunPeriod still returns the last value set.
		this._has_ignoreRunPeriod = false;
	} // -- void deleteIgnoreRunPeriod()

	/**
	 * Method enumerateGridFile.
	 * 
	 * @return an Enumeration over all GridFile elements
	 */
	public java.util.Enumeration enumerateGridFile() {
		// The enumeration reads the live list. Changing the list while enumerating makes the
		// underlying iterator throw ConcurrentModificationException.
		return new org.exolab.castor.util.IteratorEnumeration(_gridFileList.iterator());
	} // -- java.util.Enumeration enumerateGridFile()

	/**
	 * Returns the value of field 'Description'.
	 * 
	 * @return the value of field 'Description'.
	 */
	public java.lang.String getDescription() {
		return this._description;
	} // -- java.lang.String getDescription()

	/**
	 * Returns the value of field 'ExportFile'.
	 * 
	 * @return the value of field 'ExportFile'.
	 */
	public java.lang.String getExportFile() {
		return this._exportFile;
	} // -- java.lang.String getExportFile()

	/**
	 * Method getGridFile.
	 * 
	 * @param index
	 * @throws IndexOutOfBoundsException if the index would be outside the bounds
	 *                                   of the array
	 * @return the value of the GridFile at the given index
	 */
	public GridFile getGridFile(int index)
			throws IndexOutOfBoundsException {
		// check bounds for index
		if (index < 0 || index > _gridFileList.size()) {
			throw new IndexOutOfBoundsException();
		}

		// The cast is unchecked, and a null entry comes back as null.
		return (GridFile) _gridFileList.get(index);
	} // -- GridFile getGridFile(int)

	/**
	 * Method getGridFile.Returns the contents of the collection in an Array.
	 * 
	 * @return this collection as an Array
	 */
	public GridFile[] getGridFile() {
		// Returns a new array on each call, so changing the array does not affect the list, but
		// the GridFile objects are shared.
		int size = _gridFileList.size();
		GridFile[] mArray = new GridFile[size];
		for (int index = 0; index < size; index++) {
			mArray[index] = (GridFile) _gridFileList.get(index);
		}
		return mArray;
	} // -- GridFile[] getGridFile()

	/**
	 * Method getGridFileCount.
	 * 
	 * @return the size of this collection
	 */
	public int getGridFileCount() {
		return _gridFileList.size();
	} // -- int getGridFileCount()

	/**
	 * Returns the value of field 'GridFormat'.
	 * 
	 * @return the value of field 'GridFormat'.
	 */
	public GridFormatEnumStringType getGridFormat() {
		return this._gridFormat;
	} // -- GridFormatEnumStringType getGridFormat()

	/**
	 * Returns the value of field 'IgnoreRunPeriod'.
	 * 
	 * @return the value of field 'IgnoreRunPeriod'.
	 */
	public boolean getIgnoreRunPeriod() {
		// Returns false until set, matching the field initializer. Check hasIgnoreRunPeriod to
		// tell unset from an explicit false.
		return this._ignoreRunPeriod;
	} // -- boolean getIgnoreRunPeriod()

	/**
	 * Returns the value of field 'Properties'.
	 * 
	 * @return the value of field 'Properties'.
	 */
	public PropertiesComplexType getProperties() {
		return this._properties;
	} // -- PropertiesComplexType getProperties()

	/**
	 * Returns the value of field 'TimeSeriesSet'.
	 * 
	 * @return the value of field 'TimeSeriesSet'.
	 */
	public TimeSeriesSetComplexType getTimeSeriesSet() {
		return this._timeSeriesSet;
	} // -- TimeSeriesSetComplexType getTimeSeriesSet()

	/**
	 * Method hasIgnoreRunPeriod.
	 * 
	 * @return true if at least one IgnoreRunPeriod has been added
	 */
	public boolean hasIgnoreRunPeriod() {
		return this._has_ignoreRunPeriod;
	} // -- boolean hasIgnoreRunPeriod()

	/**
	 * Method isValid.
	 * 
	 * @return true if this object is valid according to the schema
	 */
	public boolean isValid() {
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
	public void marshal(java.io.Writer out)
			throws org.exolab.castor.xml.MarshalException,
			org.exolab.castor.xml.ValidationException {
		Marshaller.marshal(this, out);
	} // -- void marshal(java.io.Writer)

	/**
	 * Method marshal.
	 * 
	 * @param handler
	 */
	public void marshal(org.xml.sax.ContentHandler handler)
			throws java.io.IOException,
			org.exolab.castor.xml.MarshalException,
			org.exolab.castor.xml.ValidationException {
		Marshaller.marshal(this, handler);
	} // -- void marshal(org.xml.sax.ContentHandler)

	/**
	 * Method removeGridFile.
	 * 
	 * @param vGridFile
	 * @return true if the object was removed from the collection.
	 */
	public boolean removeGridFile(GridFile vGridFile) {
		// ArrayList.remove(Object) removes only the first equal entry; any further duplicates
		// stay.
		boolean removed = _gridFileList.remove(vGridFile);
		return removed;
	} // -- boolean removeGridFile(GridFile)

	/**
	 * Sets the value of field 'Description'.
	 * 
	 * @param description the value of field 'Description'.
	 */
	public void setDescription(java.lang.String description) {
		this._description = description;
	} // -- void setDescription(java.lang.String)

	/**
	 * Sets the value of field 'ExportFile'.
	 * 
	 * @param exportFile the value of field 'ExportFile'.
	 */
	public void setExportFile(java.lang.String exportFile) {
		this._exportFile = exportFile;
	} // -- void setExportFile(java.lang.String)

	/**
	 * 
	 * 
	 * @param index
	 * @param vGridFile
	 * @throws IndexOutOfBoundsException if the index would be outside the bounds
	 *                                   of the array
	 */
	public void setGridFile(int index, GridFile vGridFile)
			throws IndexOutOfBoundsException {
		// check bounds for index
		if (index < 0 || index > _gridFileList.size()) {
			throw new IndexOutOfBoundsException();
		}
		// Replaces the element in place; the list size never changes here.
		_gridFileList.set(index, vGridFile);
	} // -- void setGridFile(int, GridFile)

	/**
	 * 
	 * 
	 * @param vGridFileArray
	 */
	public void setGridFile(GridFile[] vGridFileArray) {
		// -- copy array
		_gridFileList.clear();

		// The list is cleared before copying, so a null array throws NullPointerException with the
		// list already empty. Elements are copied by reference.
		for (int i = 0; i < vGridFileArray.length; i++) {
			this._gridFileList.add(vGridFileArray[i]);
		}
	} // -- void setGridFile(GridFile[])

	/**
	 * Sets the value of field 'GridFormat'.
	 * 
	 * @param gridFormat the value of field 'GridFormat'.
	 */
	public void setGridFormat(GridFormatEnumStringType gridFormat) {
		this._gridFormat = gridFormat;
	} // -- void setGridFormat(GridFormatEnumStringType)

	/**
	 * Sets the value of field 'IgnoreRunPeriod'.
	 * 
	 * @param ignoreRunPeriod the value of field 'IgnoreRunPeriod'.
	 */
	public void setIgnoreRunPeriod(boolean ignoreRunPeriod) {
		this._ignoreRunPeriod = ignoreRunPeriod;
		// The has-flag is set even for false, so an explicit value stays distinguishable from the
		// default.
		this._has_ignoreRunPeriod = true;
	} // -- void setIgnoreRunPeriod(boolean)

	/**
	 * Sets the value of field 'Properties'.
	 * 
	 * @param properties the value of field 'Properties'.
	 */
	public void setProperties(PropertiesComplexType properties) {
		this._properties = properties;
	} // -- void setProperties(PropertiesComplexType)

	/**
	 * Sets the value of field 'TimeSeriesSet'.
	 * 
	 * @param timeSeriesSet the value of field 'TimeSeriesSet'.
	 */
	public void setTimeSeriesSet(
			TimeSeriesSetComplexType timeSeriesSet) {
		this._timeSeriesSet = timeSeriesSet;
	} // -- void setTimeSeriesSet(TimeSeriesSetComplexType)

	/**
	 * Method unmarshalExportMapStacksActivityComplexType.
	 * 
	 * @param reader
	 * @return the unmarshaled
	 *         nl.ixvodex.fews.castor.ExportMapStacksActivityComplexType
	 */
	public static ExportMapStacksActivityComplexType unmarshalExportMapStacksActivityComplexType(
			java.io.Reader reader)
			throws org.exolab.castor.xml.MarshalException,
			org.exolab.castor.xml.ValidationException {
		return (ExportMapStacksActivityComplexType) Unmarshaller.unmarshal(ExportMapStacksActivityComplexType.class,
				reader);
	} // -- nl.ixvodex.fews.castor.ExportMapStacksActivityComplexType
		// unmarshalExportMapStacksActivityComplexType(java.io.Reader)

	/**
	 * Method validate.
	 */
	public void validate()
			throws org.exolab.castor.xml.ValidationException {
		Validator validator = new Validator();
		validator.validate(this);
	} // -- void validate()

}
