package nl.ixvodex.fews.castor;

import java.util.ArrayList;

import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.Unmarshaller;
import org.exolab.castor.xml.Validator;

/**
 * Class SobekModelComplexType.
 */
@SuppressWarnings("all")
public class SobekModelComplexType implements java.io.Serializable {
	
	
	  //--------------------------/
	 //- Class/Member Variables -/
	//--------------------------/
	
	/**
	 * Version of the sobek file format.
	 * 
	 */
	private java.lang.String _version = "1.1";
	
	/**
	 * Description of Sobek Model
	 * 
	 */
	private java.lang.String _description;
	
	/**
	 * Directory Names
	 * 
	 */
	private SobekFolderNamesComplexType _directories;
	
	/**
	 * Adapterfiles
	 * 
	 */
	private SobekAdapterFilesComplexType _adapterfiles;
	
	/**
	 * Model files of the Sobek Model.
	 * 
	 */
	private SobekModelFilesComplexType _modelFiles;
	
	/**
	 * Field _mappingList
	 */
	private java.util.ArrayList _mappingList;
	
	
	  //----------------/
	 //- Constructors -/
	//----------------/
	
	public SobekModelComplexType() {
		// Both the field initializer and this call set the version to "1.1", so an object built
		// here reports "1.1" until setVersion is called with another value.
		super();
		setVersion("1.1");
		// The mapping list is created here, not at its declaration. Every mapping accessor needs
		// it to be non-null, so any added constructor must create it too.
		_mappingList = new ArrayList();
	}
	
	
	  //-----------/
	 //- Methods -/
	//-----------/
	
	/**
	 * Method addMapping.
	 * 
	 * @param vMapping
	 * @throws java.lang.IndexOutOfBoundsException if the index
	 * given is outside the bounds of the collection
	 */
	public void addMapping(final nl.ixvodex.fews.castor.AdapterMappingComplexType vMapping)
	throws java.lang.IndexOutOfBoundsException
	{
		// Appends to the end of the list. The backing ArrayList accepts null and duplicate
		// mappings.
		_mappingList.add(vMapping);
	} //-- void addMapping(nl.ixvodex.fews.castor.AdapterMappingComplexType) 
	
	/**
	 * Method addMapping.
	 * 
	 * @param index
	 * @param vMapping
	 * @throws java.lang.IndexOutOfBoundsException if the index
	 * given is outside the bounds of the collection
	 */
	public void addMapping(final int index, final nl.ixvodex.fews.castor.AdapterMappingComplexType vMapping)
	throws java.lang.IndexOutOfBoundsException
	{
		// Valid positions run from 0 up to the current count inclusive, and later mappings shift
		// up by one. Any other index makes the list throw IndexOutOfBoundsException.
		_mappingList.add(index, vMapping);
	} //-- void addMapping(int, nl.ixvodex.fews.castor.AdapterMappingComplexType) 
	
	/**
	 * Method clearMapping.
	 */
	public void clearMapping()
	{
		// Empties the list in place. Arrays already returned by getMapping() keep their entries.
		_mappingList.clear();
	} //-- void clearMapping() 
	
	/**
	 * Method enumerateMapping.
	 * 
	 * @return Enumeration
	 */
	public java.util.Enumeration enumerateMapping()
	{
		// This wraps a live iterator over the list. Adding or removing mappings while the
		// enumeration is in use makes its next step throw ConcurrentModificationException.
		return new org.exolab.castor.util.IteratorEnumeration(_mappingList.iterator());
	} //-- java.util.Enumeration enumerateMapping() 
	
	/**
	 * Returns the value of field 'adapterfiles'.
	 * 
	 * @return the value of field 'Adapterfiles'.
	 */
	public SobekAdapterFilesComplexType getAdapterfiles()
	{
		return this._adapterfiles;
	} //-- SobekAdapterFilesComplexType getAdapterfiles() 
	
	/**
	 * Returns the value of field 'description'.
	 * 
	 * @return the value of field 'Description'.
	 */
	public java.lang.String getDescription()
	{
		return this._description;
	} //-- java.lang.String getDescription() 
	
	/**
	 * Returns the value of field 'directories'.
	 * 
	 * @return the value of field 'Directories'.
	 */
	public SobekFolderNamesComplexType getDirectories()
	{
		return this._directories;
	} //-- SobekFolderNamesComplexType getDirectories() 
	
	/**
	 * Method getMapping.
	 * 
	 * @param index
	 * @throws java.lang.IndexOutOfBoundsException if the index
	 * given is outside the bounds of the collection
	 * @return Mapping
	 */
	public nl.ixvodex.fews.castor.AdapterMappingComplexType getMapping(final int index)
	throws java.lang.IndexOutOfBoundsException
	{
		//-- check bounds for index
		if ((index < 0) || (index > _mappingList.size())) {
			throw new IndexOutOfBoundsException();
		}
		
		// Returns the stored object itself, so changes made through it show up in this model.
		return (AdapterMappingComplexType) _mappingList.get(index);
	} //-- nl.ixvodex.fews.castor.AdapterMappingComplexType getMapping(int) 
	
	/**
	 * Method getMapping.Returns the contents of the collection in
	 * an Array.
	 * 
	 * @return Mapping
	 */
	public nl.ixvodex.fews.castor.AdapterMappingComplexType[] getMapping()
	{
		// Builds a new array sized to the current count, so an empty list gives an empty array,
		// never null. The array is independent of the list, but its elements are the same mapping
		// objects.
		int size = _mappingList.size();
		AdapterMappingComplexType[] mArray = new AdapterMappingComplexType[size];
		for (int index = 0; index < size; index++) {
			mArray[index] = (AdapterMappingComplexType) _mappingList.get(index);
		}
		return mArray;
	} //-- nl.ixvodex.fews.castor.AdapterMappingComplexType[] getMapping() 
	
	/**
	 * Method getMappingCount.
	 * 
	 * @return the size of this collection
	 */
	public int getMappingCount()
	{
		return _mappingList.size();
	} //-- int getMappingCount() 
	
	/**
	 * Returns the value of field 'modelFiles'.
	 * 
	 * @return the value of field 'ModelFiles'.
	 */
	public SobekModelFilesComplexType getModelFiles()
	{
		return this._modelFiles;
	} //-- SobekModelFilesComplexType getModelFiles() 
	
	/**
	 * Returns the value of field 'version'.
	 * 
	 * @return the value of field 'Version'.
	 */
	public java.lang.String getVersion()
	{
		return this._version;
	} //-- java.lang.String getVersion() 
	
	/**
	 * Method isValid.
	 * 
	 * @return true if this object is valid according to the schema
	 */
	public boolean isValid()
	{
		// Only a ValidationException is turned into false. Any other exception thrown during
		// validation still propagates.
		try {
			validate();
		}
		catch (org.exolab.castor.xml.ValidationException vex) {
			return false;
		}
		return true;
	} //-- boolean isValid() 
	
	/**
	 * Method marshal.
	 * 
	 * @param out
	 */
	public void marshal(final java.io.Writer out)
	throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException
	{
		// Writes this object as XML through Castor's static marshaller. Failures surface as the
		// declared exceptions.
		Marshaller.marshal(this, out);
	} //-- void marshal(java.io.Writer) 
	
	/**
	 * Method marshal.
	 * 
	 * @param handler
	 */
	public void marshal(final org.xml.sax.ContentHandler handler)
	throws java.io.IOException, org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException
	{
		Marshaller.marshal(this, handler);
	} //-- void marshal(org.xml.sax.ContentHandler) 
	
	/**
	 * Method removeMapping.
	 * 
	 * @param vMapping
	 * @return true if the object was removed from the collection.
	 */
	public boolean removeMapping(final nl.ixvodex.fews.castor.AdapterMappingComplexType vMapping)
	{
		// Removes only the first entry equal to the argument. If none matches, it returns false
		// and leaves the list unchanged.
		boolean removed = _mappingList.remove(vMapping);
		return removed;
	} //-- boolean removeMapping(nl.ixvodex.fews.castor.AdapterMappingComplexType) 
	
	/**
	 * Sets the value of field 'adapterfiles'.
	 * 
	 * @param adapterfiles the value of field 'adapterfiles'.
	 */
	public void setAdapterfiles(final SobekAdapterFilesComplexType adapterfiles)
	{
		this._adapterfiles = adapterfiles;
	} //-- void setAdapterfiles(SobekAdapterFilesComplexType) 
	
	/**
	 * Sets the value of field 'description'.
	 * 
	 * @param description the value of field 'description'.
	 */
	public void setDescription(final java.lang.String description)
	{
		this._description = description;
	} //-- void setDescription(java.lang.String) 
	
	/**
	 * Sets the value of field 'directories'.
	 * 
	 * @param directories the value of field 'directories'.
	 */
	public void setDirectories(final SobekFolderNamesComplexType directories)
	{
		this._directories = directories;
	} //-- void setDirectories(SobekFolderNamesComplexType) 
	
	/**
	 * Method setMapping.
	 * 
	 * @param index
	 * @param vMapping
	 * @throws java.lang.IndexOutOfBoundsException if the index
	 * given is outside the bounds of the collection
	 */
	public void setMapping(final int index, final nl.ixvodex.fews.castor.AdapterMappingComplexType vMapping)
	throws java.lang.IndexOutOfBoundsException
	{
		//-- check bounds for index
		if ((index < 0) || (index > _mappingList.size())) {
			throw new IndexOutOfBoundsException();
		}
		// Replaces an existing entry. The list never grows here, so this cannot append.
		_mappingList.set(index, vMapping);
	} //-- void setMapping(int, nl.ixvodex.fews.castor.AdapterMappingComplexType) 
	
	/**
	 * Method setMapping.
	 * 
	 * @param mappingArray
	 */
	public void setMapping(final nl.ixvodex.fews.castor.AdapterMappingComplexType[] mappingArray)
	{
		//-- copy array
		_mappingList.clear();
		// A null array throws NullPointerException only after the existing mappings were cleared,
		// which leaves the list empty. Entries are copied one by one, so later changes to the
		// array do not reach the list.
		for (int i = 0; i < mappingArray.length; i++) {
			_mappingList.add(mappingArray[i]);
		}
	} //-- void setMapping(nl.ixvodex.fews.castor.AdapterMappingComplexType[]) 
	
	/**
	 * Sets the value of field 'modelFiles'.
	 * 
	 * @param modelFiles the value of field 'modelFiles'.
	 */
	public void setModelFiles(final SobekModelFilesComplexType modelFiles)
	{
		this._modelFiles = modelFiles;
	} //-- void setModelFiles(SobekModelFilesComplexType) 
	
	/**
	 * Sets the value of field 'version'.
	 * 
	 * @param version the value of field 'version'.
	 */
	public void setVersion(final java.lang.String version)
	{
		this._version = version;
	} //-- void setVersion(java.lang.String) 
	
	/**
	 * Method unmarshalSobekModelComplexType.
	 * 
	 * @param reader
	 * @return the unmarshaled SobekModelComplexType
	 */
	public static nl.ixvodex.fews.castor.SobekModelComplexType unmarshalSobekModelComplexType(final java.io.Reader reader)
	throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException
	{
		// The target class is passed explicitly, and the cast relies on the unmarshaller returning
		// an instance of it.
		return (nl.ixvodex.fews.castor.SobekModelComplexType) Unmarshaller.unmarshal(nl.ixvodex.fews.castor.SobekModelComplexType.class, reader);
	} //-- SobekModelComplexType unmarshalSobekModelComplexType(java.io.Reader) 
	
	/**
	 * Method validate.
	 */
	public void validate()
	throws org.exolab.castor.xml.ValidationException
	{
		// A fresh Validator is made on every call. It throws ValidationException when this object
		// breaks a rule of its descriptor.
		Validator validator = new Validator();
		validator.validate(this);
	} //-- void validate() 
	
}
