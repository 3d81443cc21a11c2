package nl.ixvodex.fews.castor;

/**
 * BASIC : You can define a list of imports in a parameterfile, 
 *      optionally with a decription. By default, these imports are 
 *      supported by the webserver module. 
 * 
 */
public class TimeSeriesImportRun implements java.io.Serializable
{
	// --------------------------/
	// - Class/Member Variables -/
	// --------------------------/

	/** Field _importList*/
	private java.util.ArrayList<TimeSeriesImportRunComplexType> _importList;

	// ----------------/
	// - Constructors -/
	// ----------------/

	public TimeSeriesImportRun() {
		super();
		// The list is created here so every import method works on a fresh object; a run with no
		// imports reads as a count of 0.
		_importList = new java.util.ArrayList<TimeSeriesImportRunComplexType>();
	}

	// -----------/
	// - Methods -/
	// -----------/

	/**
	 * 
	 * 
	 * @param v_import
	 * @throws java.lang.IndexOutOfBoundsException if the index
	 * given is outside the bounds of the collection
	 */
	public void add_import(TimeSeriesImportRunComplexType v_import)
		throws java.lang.IndexOutOfBoundsException
	{
		// Appends at the end; null entries are accepted and stored.
		_importList.add(v_import);
	} //-- void add_import(TimeSeriesImportRunComplexType) 

	/**
	 * 
	 * 
	 * @param index
	 * @param v_import
	 * @throws java.lang.IndexOutOfBoundsException if the index
	 * given is outside the bounds of the collection
	 */
	public void add_import(int index, TimeSeriesImportRunComplexType v_import)
		throws java.lang.IndexOutOfBoundsException
	{
		// Index may range from 0 to the current size inclusive; ArrayList throws
		// IndexOutOfBoundsException otherwise.
		_importList.add(index, v_import);
	} //-- void add_import(int, TimeSeriesImportRunComplexType) 

	/**
	 * Method clear_import.
	 */
	public void clear_import()
	{
		_importList.clear();
	} //-- void clear_import() 

	/**
	 * Method enumerate_import.
	 * 
	 * @return an Enumeration over all
	 * TimeSeriesImportRunComplexType elements
	 */
	public java.util.Enumeration enumerate_import()
	{
		// Walks the live list; changing it during the enumeration makes the ArrayList iterator
		// throw ConcurrentModificationException.
		return new org.exolab.castor.util.IteratorEnumeration(_importList.iterator());
	} //-- java.util.Enumeration enumerate_import() 

	/**
	 * Method get_import.
	 * 
	 * @param index
	 * @throws java.lang.IndexOutOfBoundsException if the index
	 * given is outside the bounds of the collection
	 * @return TimeSeriesImportRunComplexType
	 */
	public TimeSeriesImportRunComplexType get_import(int index)
		throws java.lang.IndexOutOfBoundsException
	{
		//-- check bounds for index
		if (index < 0 || index > _importList.size()) {
			throw new IndexOutOfBoundsException();
		}
		
		return (TimeSeriesImportRunComplexType) _importList.get(index);
	} //-- TimeSeriesImportRunComplexType get_import(int) 

	/**
	 * Method get_import.Returns the contents of the collection in
	 * an Array.
	 * 
	 * @return TimeSeriesImportRunComplexType
	 */
	public TimeSeriesImportRunComplexType[] get_import()
	{
		int size = _importList.size();
		// The array is new but shares the import objects with the list.
		TimeSeriesImportRunComplexType[] mArray = new TimeSeriesImportRunComplexType[size];
		for (int index = 0; index < size; index++) {
			mArray[index] = (TimeSeriesImportRunComplexType) _importList.get(index);
		}
		return mArray;
	} //-- TimeSeriesImportRunComplexType[] get_import() 

	/**
	 * Method get_importCount.
	 * 
	 * @return int
	 */
	public int get_importCount()
	{
		return _importList.size();
	} //-- int get_importCount() 

	/**
	 * Method isValid.
	 * 
	 * @return boolean
	 */
	public boolean isValid()
	{
		try {
			validate();
		} catch (org.exolab.castor.xml.ValidationException vex) {
			// The ValidationException is swallowed; only false comes back.
			return false;
		}
		return true;
	} //-- boolean isValid() 

	/**
	 * Method marshal.
	 * 
	 * @param out
	 */
	public void marshal(java.io.Writer out)
		throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException
	{
		org.exolab.castor.xml.Marshaller.marshal(this, out);
	} //-- void marshal(java.io.Writer) 

	/**
	 * Method marshal.
	 * 
	 * @param handler
	 */
	public void marshal(org.xml.sax.ContentHandler handler)
		throws java.io.IOException, org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException
	{
		org.exolab.castor.xml.Marshaller.marshal(this, handler);
	} //-- void marshal(org.xml.sax.ContentHandler) 

	/**
	 * Method remove_import.
	 * 
	 * @param v_import
	 * @return true if the object was removed from the collection.
	 */
	public boolean remove_import(TimeSeriesImportRunComplexType v_import)
	{
		// Uses the element's equals method and removes only the first match.
		boolean removed = _importList.remove(v_import);
		return removed;
	} //-- boolean remove_import(TimeSeriesImportRunComplexType) 

	/**
	 * 
	 * 
	 * @param index
	 * @param v_import
	 * @throws java.lang.IndexOutOfBoundsException if the index
	 * given is outside the bounds of the collection
	 */
	public void set_import(int index, TimeSeriesImportRunComplexType v_import)
		throws java.lang.IndexOutOfBoundsException
	{
		//-- check bounds for index
		if (index < 0 || index > _importList.size()) {
			throw new IndexOutOfBoundsException();
		}
		_importList.set(index, v_import);
	} //-- void set_import(int, TimeSeriesImportRunComplexType) 

	/**
	 * Method set_import.
	 * 
	 * @param _importArray
	 */
	public void set_import(TimeSeriesImportRunComplexType[] _importArray)
	{
		//-- copy array
		_importList.clear();
		// The list is cleared first, so a null array fails here after the old imports are gone.
		for (int i = 0; i < _importArray.length; i++) {
			_importList.add(_importArray[i]);
		}
	} //-- void set_import(TimeSeriesImportRunComplexType[]) 

	/**
	 * Method unmarshalTimeSeriesImportRun.
	 * 
	 * @param reader
	 * @return TimeSeriesImportRun
	 */
	public static nl.ixvodex.fews.castor.TimeSeriesImportRun unmarshalTimeSeriesImportRun(java.io.Reader reader)
		throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException
	{
		// Castor builds a new run from the reader's XML; failures surface as MarshalException or
		// ValidationException.
		return (nl.ixvodex.fews.castor.TimeSeriesImportRun) org.exolab.castor.xml.Unmarshaller.unmarshal(nl.ixvodex.fews.castor.TimeSeriesImportRun.class, reader);
	} //-- nl.ixvodex.fews.castor.TimeSeriesImportRun unmarshalTimeSeriesImportRun(java.io.Reader) 

	/**
	 * Method validate.
	 */
	public void validate()
		throws org.exolab.castor.xml.ValidationException
	{
		org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
		validator.validate(this);
	} //-- void validate() 

}
