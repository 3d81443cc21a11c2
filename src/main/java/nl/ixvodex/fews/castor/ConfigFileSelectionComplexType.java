/*
 * Holds one config-file selection: a name, a description and a caption string, plus two ordered
 * lists, one of module data set file entries and one of module parameter file entries. Each list
 * gets the same accessors: add (at the end or at an index), indexed get and set, whole-array get
 * and replace, count, remove, clear and an Enumeration. Castor's Marshaller and Unmarshaller turn
 * the object into XML and back, and validate and isValid run Castor's Validator over it. Both
 * lists are created in the constructor and never reassigned, so no accessor has to handle a null
 * list.
 */
package nl.ixvodex.fews.castor;

import java.util.ArrayList;

import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.Unmarshaller;

public class ConfigFileSelectionComplexType implements java.io.Serializable {
	
	/**
	 * The three strings have no default and stay null until set or unmarshalled.
	 */
	private String _name;
	
	private String _description;
	
	private String _captionSelectionBox;
	
	/**
	 * The list is raw, so its element type is kept only by the parameter types of the add and set
	 * methods, and the getters cast entries back.
	 */
	private ArrayList _moduleDataSetFilesList;
	
	private ArrayList _moduleParameterFilesList;
	
	public ConfigFileSelectionComplexType() {
		super();
		// Replacing a whole array later clears and refills these same list objects rather than
		// making new ones.
		_moduleDataSetFilesList = new ArrayList();
		_moduleParameterFilesList = new ArrayList();
	}
	
	/**
	 * Appends at the end, and null is accepted because ArrayList allows it.
	 */
	public void addModuleDataSetFiles(EditorModuleDataSetFileComplexType vModuleDataSetFiles)
	throws java.lang.IndexOutOfBoundsException {
		_moduleDataSetFilesList.add(vModuleDataSetFiles);
	}
	
	/**
	 * Inserts at index and shifts later entries right. ArrayList accepts 0 <= index <= size, so
	 * with 3 entries, index 3 appends and index 4 throws IndexOutOfBoundsException.
	 */
	public void addModuleDataSetFiles(int index, EditorModuleDataSetFileComplexType vModuleDataSetFiles)
	throws java.lang.IndexOutOfBoundsException {
		_moduleDataSetFilesList.add(index, vModuleDataSetFiles);
	}
	
	public void addModuleParameterFiles(EditorModuleParameterFileComplexType vModuleParameterFiles)
	throws java.lang.IndexOutOfBoundsException {
		_moduleParameterFilesList.add(vModuleParameterFiles);
	}
	
	public void addModuleParameterFiles(int index, EditorModuleParameterFileComplexType vModuleParameterFiles)
	throws java.lang.IndexOutOfBoundsException {
		_moduleParameterFilesList.add(index, vModuleParameterFiles);
	}
	
	public void clearModuleDataSetFiles() {
		_moduleDataSetFilesList.clear();
	}
	
	public void clearModuleParameterFiles() {
		_moduleParameterFilesList.clear();
	}
	
	/**
	 * The Enumeration wraps the list's live iterator and so reflects the current contents. Adding
	 * or removing entries while enumerating makes the ArrayList iterator throw
	 * ConcurrentModificationException.
	 */
	public java.util.Enumeration enumerateModuleDataSetFiles() {
		return new org.exolab.castor.util.IteratorEnumeration(_moduleDataSetFilesList.iterator());
	}
	
	public java.util.Enumeration enumerateModuleParameterFiles() {
		return new org.exolab.castor.util.IteratorEnumeration(_moduleParameterFilesList.iterator());
	}
	
	public String getCaptionSelectionBox() {
		return this._captionSelectionBox;
	}
	
	public String getDescription() {
		return this._description;
	}
	
	/**
	 * After the guard, ArrayList.get itself still rejects any index outside 0 to size minus one,
	 * throwing IndexOutOfBoundsException.
	 */
	public EditorModuleDataSetFileComplexType getModuleDataSetFiles(int index)
	throws java.lang.IndexOutOfBoundsException {
		//-- check bounds for index
		if (index < 0 || index > _moduleDataSetFilesList.size()) {
			throw new IndexOutOfBoundsException();
		}
		
		return (EditorModuleDataSetFileComplexType) _moduleDataSetFilesList.get(index);
	}
	
	/**
	 * Copies the entries into a new array of exact size, so changing the array leaves the list
	 * alone, though the entry objects are shared. An empty list yields a zero-length array, not
	 * null.
	 */
	public EditorModuleDataSetFileComplexType[] getModuleDataSetFiles() {
		int size = _moduleDataSetFilesList.size();
		EditorModuleDataSetFileComplexType[] mArray = new EditorModuleDataSetFileComplexType[size];
		for (int index = 0; index < size; index++) {
			mArray[index] = (EditorModuleDataSetFileComplexType) _moduleDataSetFilesList.get(index);
		}
		return mArray;
	}
	
	public int getModuleDataSetFilesCount() {
		return _moduleDataSetFilesList.size();
	}
	
	public EditorModuleParameterFileComplexType getModuleParameterFiles(int index)
	throws java.lang.IndexOutOfBoundsException {
		//-- check bounds for index
		if (index < 0 || index > _moduleParameterFilesList.size()) {
			throw new IndexOutOfBoundsException();
		}
		
		return (EditorModuleParameterFileComplexType) _moduleParameterFilesList.get(index);
	}
	
	public EditorModuleParameterFileComplexType[] getModuleParameterFiles() {
		int size = _moduleParameterFilesList.size();
		EditorModuleParameterFileComplexType[] mArray = new EditorModuleParameterFileComplexType[size];
		for (int index = 0; index < size; index++) {
			mArray[index] = (EditorModuleParameterFileComplexType) _moduleParameterFilesList.get(index);
		}
		return mArray;
	}
	
	public int getModuleParameterFilesCount() {
		return _moduleParameterFilesList.size();
	}
	
	public String getName() {
		return this._name;
	}
	
	/**
	 * Method isValid.
	 * 
	 * @return true if this object is valid according to the schema
	 */
	public boolean isValid() {
		// A ValidationException from validate becomes false, while other runtime exceptions still
		// propagate to the caller.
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
		// Castor's static Marshaller writes this object as XML to the writer and declares
		// ValidationException as well as MarshalException.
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
	 * Method removeModuleDataSetFiles.
	 * 
	 * @param vModuleDataSetFiles
	 */
	public boolean removeModuleDataSetFiles(EditorModuleDataSetFileComplexType vModuleDataSetFiles) {
		// ArrayList.remove(Object) drops only the first entry equal to the argument by equals and
		// reports whether one was found.
		boolean removed = _moduleDataSetFilesList.remove(vModuleDataSetFiles);
		return removed;
	}
	
	/**
	 * Method removeModuleParameterFiles.
	 * 
	 * @param vModuleParameterFiles
	 */
	public boolean removeModuleParameterFiles(EditorModuleParameterFileComplexType vModuleParameterFiles) {
		boolean removed = _moduleParameterFilesList.remove(vModuleParameterFiles);
		return removed;
	}
	
	/**
	 * Sets the value of field 'captionSelectionBox'.
	 * 
	 * @param captionSelectionBox the value of field
	 * 'captionSelectionBox'.
	 */
	public void setCaptionSelectionBox(String captionSelectionBox) {
		this._captionSelectionBox = captionSelectionBox;
	}
	
	/**
	 * Sets the value of field 'description'.
	 * 
	 * @param description the value of field 'description'.
	 */
	public void setDescription(String description) {
		this._description = description;
	}
	
	public void setModuleDataSetFiles(int index, EditorModuleDataSetFileComplexType vModuleDataSetFiles)
	throws java.lang.IndexOutOfBoundsException {
		// check bounds for index
		if (index < 0 || index > _moduleDataSetFilesList.size()) {
			throw new IndexOutOfBoundsException();
		}
		// Replaces the entry in place and keeps the size unchanged. ArrayList.set needs an index
		// below size, so it cannot append.
		_moduleDataSetFilesList.set(index, vModuleDataSetFiles);
	}
	
	/**
	 * Clears first and then copies element by element, so a null array throws NullPointerException
	 * after the list has already been emptied. The array itself is not kept, so later changes to
	 * it do not reach this object.
	 */
	public void setModuleDataSetFiles(EditorModuleDataSetFileComplexType[] vModuleDataSetFilesArray) {
		//-- copy array
		_moduleDataSetFilesList.clear();
		
		for (int i = 0; i < vModuleDataSetFilesArray.length; i++) {
			_moduleDataSetFilesList.add(vModuleDataSetFilesArray[i]);
		}
	}
	
	public void setModuleParameterFiles(int index, EditorModuleParameterFileComplexType vModuleParameterFiles)
	throws java.lang.IndexOutOfBoundsException {
		// check bounds for index
		if (index < 0 || index > _moduleParameterFilesList.size()) {
			throw new IndexOutOfBoundsException();
		}
		_moduleParameterFilesList.set(index, vModuleParameterFiles);
	}
	
	/**
	 * Same clear-then-copy behaviour as the data set variant, including leaving the list empty
	 * when the array is null.
	 */
	public void setModuleParameterFiles(EditorModuleParameterFileComplexType[] vModuleParameterFilesArray) {
		//-- copy array
		_moduleParameterFilesList.clear();
		
		for (int i = 0; i < vModuleParameterFilesArray.length; i++) {
			_moduleParameterFilesList.add(vModuleParameterFilesArray[i]);
		}
	}
	
	/**
	 * Sets the value of field 'name'.
	 * 
	 * @param name the value of field 'name'.
	 */
	public void setName(String name) {
		this._name = name;
	}
	
	/**
	 * Method unmarshalConfigFileSelectionComplexType.
	 * 
	 * @param reader
	 */
	public static nl.ixvodex.fews.castor.ConfigFileSelectionComplexType unmarshalConfigFileSelectionComplexType(java.io.Reader reader)
	throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
		// Castor builds a new instance from the reader's XML, and the cast narrows the returned
		// Object to this class.
		return (nl.ixvodex.fews.castor.ConfigFileSelectionComplexType) Unmarshaller.unmarshal(nl.ixvodex.fews.castor.ConfigFileSelectionComplexType.class,
				reader);
	}
	
	/**
	 * Method validate.
	 */
	public void validate() throws org.exolab.castor.xml.ValidationException {
		// A fresh Validator is made on each call and checks this object against its Castor class
		// descriptor, throwing ValidationException when a rule is broken.
		org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
		validator.validate(this);
	}
	
}
