package nl.ixvodex.fews.castor;

import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.Unmarshaller;

/**
 * Class CoordinateSystemsComplexType.
 */
public class CoordinateSystemsComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    /**
     * Internal value storage
     */
    private java.util.ArrayList _coordinateSystemList = new java.util.ArrayList();


      //----------------/
     //- Constructors -/
    //----------------/

    public CoordinateSystemsComplexType() {
        super();
    }


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * 
     * @param vCoordinateSystem
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void addCoordinateSystem(final java.lang.String vCoordinateSystem)
    throws java.lang.IndexOutOfBoundsException {
        // Appends at the end. The list grows as needed, so the declared exception is never thrown
        // here.
        this._coordinateSystemList.add(vCoordinateSystem);
    }

    /**
     * 
     * @param index
     * @param vCoordinateSystem
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void addCoordinateSystem(final int index, final java.lang.String vCoordinateSystem)
    throws java.lang.IndexOutOfBoundsException {
        // Inserts before the entry now at index and shifts later ones up. An index equal to the
        // count appends.
        this._coordinateSystemList.add(index, vCoordinateSystem);
    }

    /**
     * Method clearCoordinateSystem
     */
    public void clearCoordinateSystem()
    {
        this._coordinateSystemList.clear();
    }

    /**
     * Method enumerateCoordinateSystem.
     * 
     * @return an Enumeration over all java.lang.String elements
     */
    public java.util.Enumeration enumerateCoordinateSystem()
    {
        // Walks the live list, so the list must not be changed while the enumeration is in use.
        return new org.exolab.castor.util.IteratorEnumeration(this._coordinateSystemList.iterator());
    }

    /**
     * Method getCoordinateSystem.
     * 
     * @param index
     * @return the value of the java.lang.String at the given index
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public java.lang.String getCoordinateSystem(final int index)
    throws java.lang.IndexOutOfBoundsException
    {
        if ((index < 0) || (index > this._coordinateSystemList.size())) {
            throw new IndexOutOfBoundsException();
        }

        // Entries are Strings added by these methods, so the cast holds for them.
        return (java.lang.String) _coordinateSystemList.get(index);
    }

    /**
     * Method getCoordinateSystem.Returns the contents of the
     * collection in an Array.
     * 
     * @return this collection as an Array
     */
    public java.lang.String[] getCoordinateSystem()
    {
        int size = this._coordinateSystemList.size();
        java.lang.String[] mArray = new java.lang.String[size];
        for (int index = 0; index < size; index++) {
            // New array of the same String references. Changing the array leaves the list as it
            // was.
            mArray[index] = (java.lang.String) _coordinateSystemList.get(index);
        }
        return mArray;
    }

    /**
     * Method getCoordinateSystemCount.
     * 
     * @return the size of this collection
     */
    public int getCoordinateSystemCount()
    {
        // The descriptor requires at least one entry, so a count of zero fails validation.
        return this._coordinateSystemList.size();
    }

    /**
     * Method isValid.
     * 
     * @return true if this object is valid according to the
     * schema
     */
    public boolean isValid()
    {
        // A ValidationException is reported as false; other exceptions pass through.
        try {
            validate();
        } catch (org.exolab.castor.xml.ValidationException vex) {
            return false;
        }
        return true;
    }

    /**
     * 
     * 
     * @param out
     * @throws org.exolab.castor.xml.MarshalException if object is
     * null or if any SAXException is thrown during marshaling
     * @throws org.exolab.castor.xml.ValidationException if this
     * object is an invalid instance according to the schema
     */
    public void marshal(final java.io.Writer out)
    throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException
    {
        Marshaller.marshal(this, out);
    }

    /**
     * 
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
    throws java.io.IOException, org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException
    {
        Marshaller.marshal(this, handler);
    }

    /**
     * 
     * 
     * @param vCoordinateSystem
     * @return true if the object was removed from the collection.
     */
    public boolean removeCoordinateSystem(final java.lang.String vCoordinateSystem)
    {
        // Case-sensitive String.equals match. Only the first equal entry is removed.
        boolean removed = _coordinateSystemList.remove(vCoordinateSystem);
        return removed;
    }

    /**
     * 
     * @param index
     * @param vCoordinateSystem
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void setCoordinateSystem(final int index, final java.lang.String vCoordinateSystem)
    throws java.lang.IndexOutOfBoundsException {
        // check bounds for index
        if ((index < 0) || (index > this._coordinateSystemList.size())) {
            throw new IndexOutOfBoundsException();
        }
        this._coordinateSystemList.set(index, vCoordinateSystem);
    }

    /**
     * 
     * @param vCoordinateSystemArray
     */
    public void setCoordinateSystem(final java.lang.String[] vCoordinateSystemArray)
    {
        //-- copy array
        _coordinateSystemList.clear();

        for (int i = 0; i < vCoordinateSystemArray.length; i++) {
                // Clearing first makes the array replace the contents. An empty array leaves an
                // empty list, which then fails validation.
                this._coordinateSystemList.add(vCoordinateSystemArray[i]);
        }
    }

    /**
     * Method unmarshalCoordinateSystemsComplexType
     * 
     * @param reader
     * @throws org.exolab.castor.xml.MarshalException if object is
     * null or if any SAXException is thrown during marshaling
     * @throws org.exolab.castor.xml.ValidationException if this
     * object is an invalid instance according to the schema
     * @return the unmarshaled
     * nl.ixvodex.fews.castor.CoordinateSystemsComplexType
     */
    public static nl.ixvodex.fews.castor.CoordinateSystemsComplexType unmarshalCoordinateSystemsComplexType(final java.io.Reader reader)
    throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException
    {
        // Castor creates the instance from the class descriptor, and the cast matches the
        // requested class.
        return (nl.ixvodex.fews.castor.CoordinateSystemsComplexType) Unmarshaller.unmarshal(nl.ixvodex.fews.castor.CoordinateSystemsComplexType.class, reader);
    }

    /**
     * 
     * 
     * @throws org.exolab.castor.xml.ValidationException if this
     * object is an invalid instance according to the schema
     */
    public void validate()
    throws org.exolab.castor.xml.ValidationException
    {
        org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
        // Applies the descriptor rules, including at least one entry of 1 to 64 characters.
        validator.validate(this);
    }

}
