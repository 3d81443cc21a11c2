package nl.ixvodex.fews.castor;

import java.util.ArrayList;

import nl.ixvodex.fews.castor.types.ConfigFileTypeSimpleType;
import nl.ixvodex.fews.castor.types.DataRelationSimpleType;

import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.Unmarshaller;

/**
 * Bean for one config group: text fields, two enumerated types, an ordered list of child types and
 * an optional boolean flag.
 */
public class ConfigGroupComplexType implements java.io.Serializable {
	
	private String _title;
	
	private String _tableName;
	
	private String _columnName;
	
	private String _subDirectory;
	
	private DataRelationSimpleType _dataRelationType;
	
	private ConfigFileTypeSimpleType _fileType;
	
	/**
	 * Raw list. The typed add and set methods keep its elements ConfigChildTypeComplexType, which
	 * getChildType relies on when casting.
	 */
	private ArrayList _childTypeList;
	
	private boolean _configTypeContainsSpace;
	
	/**
	 * Records whether _configTypeContainsSpace was set explicitly; the boolean alone cannot tell
	 * an explicit false from an unset field.
	 */
	private boolean _has_configTypeContainsSpace;
	
	public ConfigGroupComplexType() {
		super();
		_childTypeList = new ArrayList();
		// Sets the value but not the has-flag, so a new object reports
		// hasConfigTypeContainsSpace() as false.
		_configTypeContainsSpace = false;
	}
	
	public void addChildType(ConfigChildTypeComplexType vChildType)
	throws java.lang.IndexOutOfBoundsException {
		_childTypeList.add(vChildType);
	}
	
	public void addChildType(int index, ConfigChildTypeComplexType vChildType)
	throws java.lang.IndexOutOfBoundsException {
		_childTypeList.add(index, vChildType);
	}
	
	public void clearChildType() {
		_childTypeList.clear();
	}
	
	/**
	 * Clears only the has-flag. The stored value stays, and getConfigTypeContainsSpace() keeps
	 * returning it.
	 */
	public void deleteConfigTypeContainsSpace() {
		this._has_configTypeContainsSpace = false;
	}
	
	public java.util.Enumeration enumerateChildType() {
		return new org.exolab.castor.util.IteratorEnumeration(_childTypeList.iterator());
	}
	
	public ConfigChildTypeComplexType getChildType(int index)
	throws java.lang.IndexOutOfBoundsException {
		//-- check bounds for index
		if (index < 0 || index > _childTypeList.size()) {
			throw new IndexOutOfBoundsException();
		}
		
		return (ConfigChildTypeComplexType) _childTypeList.get(index);
	}
	
	public ConfigChildTypeComplexType[] getChildType() {
		int size = _childTypeList.size();
		ConfigChildTypeComplexType[] mArray = new ConfigChildTypeComplexType[size];
		for (int index = 0; index < size; index++) {
			mArray[index] = (ConfigChildTypeComplexType) _childTypeList.get(index);
		}
		return mArray;
	}
	
	public int getChildTypeCount() {
		return _childTypeList.size();
	}
	
	public String getColumnName() {
		return this._columnName;
	}
	
	/**
	 * Returns false when never set; use hasConfigTypeContainsSpace() to tell that case from an
	 * explicit false.
	 */
	public boolean getConfigTypeContainsSpace() {
		return this._configTypeContainsSpace;
	}
	
	public DataRelationSimpleType getDataRelationType() {
		return this._dataRelationType;
	}
	
	public ConfigFileTypeSimpleType getFileType() {
		return this._fileType;
	}
	
	public String getSubDirectory() {
		return this._subDirectory;
	}
	
	public String getTableName() {
		return this._tableName;
	}
	
	public String getTitle() {
		return this._title;
	}
	
	public boolean hasConfigTypeContainsSpace() {
		return this._has_configTypeContainsSpace;
	}
	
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
	}
	
	/**
	 * Method marshal.
	 * 
	 * @param out
	 */
	public void marshal(java.io.Writer out)
	throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
		Marshaller.marshal(this, out);
	}
	
	/**
	 * Method marshal.
	 * 
	 * @param handler
	 */
	public void marshal(org.xml.sax.ContentHandler handler)
	throws java.io.IOException, org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
		Marshaller.marshal(this, handler);
	}
	
	/**
	 * Method removeChildType.
	 * 
	 * @param vChildType
	 */
	public boolean removeChildType(ConfigChildTypeComplexType vChildType) {
		// Removes the first entry equal to vChildType and returns false if there is none.
		boolean removed = _childTypeList.remove(vChildType);
		return removed;
	}
	
	public void setChildType(int index, ConfigChildTypeComplexType vChildType)
	throws java.lang.IndexOutOfBoundsException {
		// check bounds for index
		if (index < 0 || index > _childTypeList.size()) {
			throw new IndexOutOfBoundsException();
		}
		_childTypeList.set(index, vChildType);
	}
	
	/**
	 * Clears first, then copies in array order. A null array leaves the list empty and then throws
	 * NullPointerException.
	 */
	public void setChildType(ConfigChildTypeComplexType[] vChildTypeArray) {
		//-- copy array
		_childTypeList.clear();
		
		for (int i = 0; i < vChildTypeArray.length; i++) {
			_childTypeList.add(vChildTypeArray[i]);
		}
	}
	
	/**
	 * Sets the value of field 'columnName'.
	 * 
	 * @param columnName the value of field 'columnName'.
	 */
	public void setColumnName(String columnName) {
		this._columnName = columnName;
	}
	
	/**
	 * Sets the value of field 'configTypeContainsSpace'.
	 * 
	 * @param configTypeContainsSpace the value of field
	 * 'configTypeContainsSpace'.
	 */
	public void setConfigTypeContainsSpace(boolean configTypeContainsSpace) {
		// Setting the value always marks it present, even when the value is false.
		this._configTypeContainsSpace = configTypeContainsSpace;
		this._has_configTypeContainsSpace = true;
	}
	
	/**
	 * Sets the value of field 'dataRelationType'.
	 * 
	 * @param dataRelationType the value of field 'dataRelationType'.
	 */
	public void setDataRelationType(DataRelationSimpleType dataRelationType) {
		this._dataRelationType = dataRelationType;
	}
	
	/**
	 * Sets the value of field 'fileType'.
	 * 
	 * @param fileType the value of field 'fileType'.
	 */
	public void setFileType(ConfigFileTypeSimpleType fileType) {
		this._fileType = fileType;
	}
	
	/**
	 * Sets the value of field 'subDirectory'.
	 * 
	 * @param subDirectory the value of field 'subDirectory'.
	 */
	public void setSubDirectory(String subDirectory) {
		this._subDirectory = subDirectory;
	}
	
	/**
	 * Sets the value of field 'tableName'.
	 * 
	 * @param tableName the value of field 'tableName'.
	 */
	public void setTableName(String tableName) {
		this._tableName = tableName;
	}
	
	/**
	 * Sets the value of field 'title'.
	 * 
	 * @param title the value of field 'title'.
	 */
	public void setTitle(String title) {
		this._title = title;
	}
	
	/**
	 * Method unmarshalConfigGroupComplexType.
	 * 
	 * @param reader
	 */
	public static nl.ixvodex.fews.castor.ConfigGroupComplexType unmarshalConfigGroupComplexType(java.io.Reader reader)
	throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
		return (nl.ixvodex.fews.castor.ConfigGroupComplexType) Unmarshaller.unmarshal(nl.ixvodex.fews.castor.ConfigGroupComplexType.class,
				reader);
	}
	
	/**
	 * Method validate.
	 */
	public void validate() throws org.exolab.castor.xml.ValidationException {
		org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
		validator.validate(this);
	}
	
}
