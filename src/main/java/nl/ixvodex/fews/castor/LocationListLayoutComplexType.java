package nl.ixvodex.fews.castor;

import java.util.ArrayList;

import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.Unmarshaller;

/**
 * Class LocationListLayoutComplexType.
 */
public class LocationListLayoutComplexType implements java.io.Serializable
{


	// --------------------------/
	// - Class/Member Variables -
	// --------------------------/

	/**
	 * Field _id
	 */
	private java.lang.String _id;

	/**
	 * Field _width
	 */
	private int _width;

	/**
	 * keeps track of state for field: _width
	 */
	private boolean _has_width;

	/**
	 * Field _height
	 */
	private int _height;

	/**
	 * keeps track of state for field: _height
	 */
	private boolean _has_height;

	/**
	 * Field _title
	 */
	private java.lang.String _title;

	/**
	 * Field _attributeIdList
	 */
	private java.util.ArrayList _attributeIdList;


	// ----------------/
	// - Constructors -
	// ----------------/

	public LocationListLayoutComplexType() {
		super();
		// The list is created up front so the add, get and count methods never meet null; an empty
		// layout has zero attribute ids, not a missing list.
		_attributeIdList = new ArrayList();
	} //-- nl.ixvodex.fews.castor.LocationListLayoutComplexType()


	// -----------/
	// - Methods -
	// -----------/

	/**
	 * Method addAttributeId
	 * 
	 * @param vAttributeId
	 */
	public void addAttributeId(nl.ixvodex.fews.castor.AttributeIdComplexType vAttributeId)
	throws java.lang.IndexOutOfBoundsException
	{
		// Appends at the end. Duplicates and null entries are kept as given, because ArrayList
		// allows both.
		_attributeIdList.add(vAttributeId);
	} //-- void addAttributeId(nl.ixvodex.fews.castor.AttributeIdComplexType) 

	/**
	 * Method addAttributeId
	 * 
	 * @param index
	 * @param vAttributeId
	 */
	public void addAttributeId(int index, nl.ixvodex.fews.castor.AttributeIdComplexType vAttributeId)
	throws java.lang.IndexOutOfBoundsException
	{
		// An index equal to the current count appends. Any index outside 0 to count makes
		// ArrayList throw.
		_attributeIdList.add(index, vAttributeId);
	} //-- void addAttributeId(int, nl.ixvodex.fews.castor.AttributeIdComplexType) 

	/**
	 * Method clearAttributeId
	 */
	public void clearAttributeId()
	{
		_attributeIdList.clear();
	} //-- void clearAttributeId() 

	/**
	 * Only clears the presence flag. The old height stays stored and getHeight still returns it,
	 * so check hasHeight first.
	 */
	public void deleteHeight()
	{
		this._has_height= false;
	} //-- void deleteHeight() 

	/**
	 * Only clears the presence flag. The old width stays stored and getWidth still returns it.
	 */
	public void deleteWidth()
	{
		this._has_width= false;
	} //-- void deleteWidth() 

	/**
	 * Method enumerateAttributeId
	 */
	public java.util.Enumeration enumerateAttributeId()
	{
		// Wraps a live iterator over the list, so changing the list while enumerating makes the
		// iterator fail.
		return new org.exolab.castor.util.IteratorEnumeration(_attributeIdList.iterator());
	} //-- java.util.Enumeration enumerateAttributeId() 

	/**
	 * Method getAttributeId
	 * 
	 * @param index
	 */
	public nl.ixvodex.fews.castor.AttributeIdComplexType getAttributeId(int index)
	throws java.lang.IndexOutOfBoundsException
	{
		//-- check bounds for index
		if ((index < 0) || (index > _attributeIdList.size())) {
			throw new IndexOutOfBoundsException();
		}

		// The cast holds because every add and set method accepts only AttributeIdComplexType.
		return (nl.ixvodex.fews.castor.AttributeIdComplexType) _attributeIdList.get(index);
	} //-- nl.ixvodex.fews.castor.AttributeIdComplexType getAttributeId(int) 

	/**
	 * Method getAttributeId
	 */
	public nl.ixvodex.fews.castor.AttributeIdComplexType[] getAttributeId()
	{
		int size = _attributeIdList.size();
		// Returns a new array sized to the current count. An empty list gives a zero-length array,
		// never null, and the elements are shared with the list.
		nl.ixvodex.fews.castor.AttributeIdComplexType[] mArray = new nl.ixvodex.fews.castor.AttributeIdComplexType[size];
		for (int index = 0; index < size; index++) {
			mArray[index] = (nl.ixvodex.fews.castor.AttributeIdComplexType) _attributeIdList.get(index);
		}
		return mArray;
	} //-- nl.ixvodex.fews.castor.AttributeIdComplexType[] getAttributeId() 

	/**
	 * Method getAttributeIdCount
	 */
	public int getAttributeIdCount()
	{
		return _attributeIdList.size();
	} //-- int getAttributeIdCount() 

	/**
	 * Returns the value of field 'height'.
	 * 
	 * @return the value of field 'height'.
	 */
	public int getHeight()
	{
		// Returns 0 both when height was never set and when it was set to 0; hasHeight tells the
		// two cases apart.
		return this._height;
	} //-- int getHeight() 

	/**
	 * Returns the value of field 'id'.
	 * 
	 * @return the value of field 'id'.
	 */
	public java.lang.String getId()
	{
		return this._id;
	} //-- java.lang.String getId() 

	/**
	 * Returns the value of field 'title'.
	 * 
	 * @return the value of field 'title'.
	 */
	public java.lang.String getTitle()
	{
		return this._title;
	} //-- java.lang.String getTitle() 

	/**
	 * Returns the value of field 'width'.
	 * 
	 * @return the value of field 'width'.
	 */
	public int getWidth()
	{
		// Returns 0 when width is unset, the same as an explicit 0, so check hasWidth.
		return this._width;
	} //-- int getWidth() 

	/**
	 * Method hasHeight
	 */
	public boolean hasHeight()
	{
		return this._has_height;
	} //-- boolean hasHeight() 

	/**
	 * Method hasWidth
	 */
	public boolean hasWidth()
	{
		return this._has_width;
	} //-- boolean hasWidth() 

	/**
	 * Method isValid.
	 * 
	 * @return true if this object is valid according to the schema
	 */
	public boolean isValid()
	{
		try {
			validate();
		} catch (org.exolab.castor.xml.ValidationException vex) {
			return false;
		}
		return true;
	} //-- boolean isValid() 

	/**
	 * Method marshal
	 * 
	 * @param out
	 */
	public void marshal(java.io.Writer out)
	throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException
	{
		Marshaller.marshal(this, out);
	} //-- void marshal(java.io.Writer) 

	/**
	 * Method marshal
	 * 
	 * @param handler
	 */
	public void marshal(org.xml.sax.ContentHandler handler)
	throws java.io.IOException, org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException
	{
		Marshaller.marshal(this, handler);
	} //-- void marshal(org.xml.sax.ContentHandler) 

	/**
	 * Method removeAttributeId
	 * 
	 * @param vAttributeId
	 */
	public boolean removeAttributeId(nl.ixvodex.fews.castor.AttributeIdComplexType vAttributeId)
	{
		// Removes only the first entry equal to the argument, and returns false when there is
		// none.
		boolean removed = _attributeIdList.remove(vAttributeId);
		return removed;
	} //-- boolean removeAttributeId(nl.ixvodex.fews.castor.AttributeIdComplexType) 

	/**
	 * Method setAttributeId
	 * 
	 * @param index
	 * @param vAttributeId
	 */
	public void setAttributeId(int index, nl.ixvodex.fews.castor.AttributeIdComplexType vAttributeId)
	throws java.lang.IndexOutOfBoundsException
	{
		//-- check bounds for index
		if ((index < 0) || (index > _attributeIdList.size())) {
			throw new IndexOutOfBoundsException();
		}
		_attributeIdList.set(index, vAttributeId);
	} //-- void setAttributeId(int, nl.ixvodex.fews.castor.AttributeIdComplexType) 

	/**
	 * Method setAttributeId
	 * 
	 * @param attributeIdArray
	 */
	public void setAttributeId(nl.ixvodex.fews.castor.AttributeIdComplexType[] attributeIdArray)
	{
		//-- copy array
		_attributeIdList.clear();

		// The old entries are cleared before this loop, so a null array throws
		// NullPointerException and leaves the list empty.
		for (int i = 0; i < attributeIdArray.length; i++) {
			_attributeIdList.add(attributeIdArray[i]);
		}
	} //-- void setAttributeId(nl.ixvodex.fews.castor.AttributeIdComplexType[]) 

	/**
	 * Sets the value of field 'height'.
	 * 
	 * @param height the value of field 'height'.
	 */
	public void setHeight(int height)
	{
		this._height = height;
		// The flag must be set together with the value, or hasHeight would still report the height
		// as absent.
		this._has_height = true;
	} //-- void setHeight(int) 

	/**
	 * Sets the value of field 'id'.
	 * 
	 * @param id the value of field 'id'.
	 */
	public void setId(java.lang.String id)
	{
		this._id = id;
	} //-- void setId(java.lang.String) 

	/**
	 * Sets the value of field 'title'.
	 * 
	 * @param title the value of field 'title'.
	 */
	public void setTitle(java.lang.String title)
	{
		this._title = title;
	} //-- void setTitle(java.lang.String) 

	/**
	 * Sets the value of field 'width'.
	 * 
	 * @param width the value of field 'width'.
	 */
	public void setWidth(int width)
	{
		this._width = width;
		// Sets the presence flag alongside the value so hasWidth reports true afterwards.
		this._has_width = true;
	} //-- void setWidth(int) 

	/**
	 * Method unmarshalLocationListLayoutComplexType
	 * 
	 * @param reader
	 */
	public static nl.ixvodex.fews.castor.LocationListLayoutComplexType unmarshalLocationListLayoutComplexType(java.io.Reader reader)
	throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException
	{
		return (nl.ixvodex.fews.castor.LocationListLayoutComplexType) Unmarshaller.unmarshal(nl.ixvodex.fews.castor.LocationListLayoutComplexType.class, reader);
	} //-- nl.ixvodex.fews.castor.LocationListLayoutComplexType unmarshalLocationListLayoutComplexType(java.io.Reader) 

	/**
	 * Method validate
	 */
	public void validate()
	throws org.exolab.castor.xml.ValidationException
	{
		org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
		validator.validate(this);
	} //-- void validate() 

}
