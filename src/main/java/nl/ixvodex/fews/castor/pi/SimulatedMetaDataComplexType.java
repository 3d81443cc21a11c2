package nl.ixvodex.fews.castor.pi;

import java.util.ArrayList;

/**
 * Simulated meta data with a list of URLs.
 * 
 */
public class SimulatedMetaDataComplexType implements java.io.Serializable {


	/**
	 * URL.
	 */
	private java.util.ArrayList _urlList;


	public SimulatedMetaDataComplexType() {
		super();
		// The list is created here and never replaced, so the accessors never see null; an empty
		// list gives a zero-length array.
		_urlList = new ArrayList();
	}


	/**
	 * @param vUrl
	 * @throws IndexOutOfBoundsException if the index
	 * given is outside the bounds of the collection
	 */
	public void addUrl(final java.lang.String vUrl) throws IndexOutOfBoundsException {
		// Appends at the end; null and duplicate URLs are accepted, and the text is not checked to
		// be a URL.
		_urlList.add(vUrl);
	}


	/**
	 * @param index
	 * @param vUrl
	 * @throws IndexOutOfBoundsException if the index
	 * given is outside the bounds of the collection
	 */
	public void addUrl(final int index, final java.lang.String vUrl) throws IndexOutOfBoundsException {
		// ArrayList.add(int, E) accepts 0 to size inclusive; with 2 URLs, index 2 appends and
		// index 3 throws.
		_urlList.add(index, vUrl);
	}


	public void clearUrl() {
		_urlList.clear();
	}


	/**
	 * Method enumerateUrl.
	 * 
	 * @return an Enumeration over all java.lang.String elements
	 */
	public java.util.Enumeration enumerateUrl() {
		// Wraps a live iterator, so a structural change while enumerating makes it throw
		// ConcurrentModificationException.
		return new org.exolab.castor.util.IteratorEnumeration(_urlList.iterator());
	}


	/**
	 * @param index
	 * @throws IndexOutOfBoundsException if the index
	 * given is outside the bounds of the collection
	 * @return the value of the java.lang.String at the given index
	 */
	public java.lang.String getUrl(final int index) throws IndexOutOfBoundsException {
		// check bounds for index
		if (index < 0 || index >= _urlList.size()) {
			throw new IndexOutOfBoundsException();
		}

		return (java.lang.String) _urlList.get(index);
	}


	/**
	 * Method getUrl. Returns the contents of the collection in an
	 * Array.
	 * 
	 * @return this collection as an Array
	 */
	public java.lang.String[] getUrl() {
		// Builds a new array on each call, so changing that array does not change the list.
		int size = _urlList.size();
		java.lang.String[] mArray = new java.lang.String[size];
		for (int index = 0; index < size; index++) {
			mArray[index] = (java.lang.String) _urlList.get(index);
		}
		return mArray;
	}


	/**
	 * Method getUrlCount.
	 * 
	 * @return the size of this collection
	 */
	public int getUrlCount() {
		return _urlList.size();
	}


	/**
	 * Method isValid.
	 * 
	 * @return true if this object is valid according to the schema
	 */
	public boolean isValid() {
		// Only ValidationException becomes false; any other exception propagates.
		try {
			validate();
		}
		catch (org.exolab.castor.xml.ValidationException vex) {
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
	public void marshal(final java.io.Writer out) throws org.exolab.castor.xml.MarshalException,
			org.exolab.castor.xml.ValidationException {
		org.exolab.castor.xml.Marshaller.marshal(this, out);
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
	public void marshal(final org.xml.sax.ContentHandler handler) throws java.io.IOException,
			org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
		org.exolab.castor.xml.Marshaller.marshal(this, handler);
	}


	/**
	 * Method removeUrl.
	 * 
	 * @param vUrl
	 * @return true if the object was removed from the collection.
	 */
	public boolean removeUrl(final java.lang.String vUrl) {
		// Removes only the first URL equal to vUrl and returns false when none matches.
		boolean removed = _urlList.remove(vUrl);
		return removed;
	}


	/**
	 * @param index
	 * @param vUrl
	 * @throws IndexOutOfBoundsException if the index
	 * given is outside the bounds of the collection
	 */
	public void setUrl(final int index, final java.lang.String vUrl) throws IndexOutOfBoundsException {
		// check bounds for index
		if (index < 0 || index >= _urlList.size()) {
			throw new IndexOutOfBoundsException();
		}
		_urlList.set(index, vUrl);
	}


	/**
	 * @param vUrlArray
	 */
	public void setUrl(final java.lang.String[] vUrlArray) {
		// -- copy array
		_urlList.clear();

		// Clearing first makes this a replacement; a null array throws NullPointerException after
		// the list has already been emptied.
		for (int i = 0; i < vUrlArray.length; i++) {
			_urlList.add(vUrlArray[i]);
		}
	}


	/**
	 * Method unmarshalSimulatedMetaDataComplexType.
	 * 
	 * @param reader
	 * @throws org.exolab.castor.xml.MarshalException if object is
	 * null or if any SAXException is thrown during marshaling
	 * @throws org.exolab.castor.xml.ValidationException if this
	 * object is an invalid instance according to the schema
	 * @return the unmarshaled
	 * nl.ixvodex.fews.castor.pi.SimulatedMetaDataComplexType
	 */
	public static nl.ixvodex.fews.castor.pi.SimulatedMetaDataComplexType unmarshalSimulatedMetaDataComplexType(
			final java.io.Reader reader) throws org.exolab.castor.xml.MarshalException,
			org.exolab.castor.xml.ValidationException {
		return (nl.ixvodex.fews.castor.pi.SimulatedMetaDataComplexType) org.exolab.castor.xml.Unmarshaller
				.unmarshal(nl.ixvodex.fews.castor.pi.SimulatedMetaDataComplexType.class, reader);
	}


	/**
	 * @throws org.exolab.castor.xml.ValidationException if this
	 * object is an invalid instance according to the schema
	 */
	public void validate() throws org.exolab.castor.xml.ValidationException {
		// The descriptor requires at least one url, so an empty list fails here.
		org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
		validator.validate(this);
	}


}
