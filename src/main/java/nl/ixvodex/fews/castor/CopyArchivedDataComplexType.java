package nl.ixvodex.fews.castor;

import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.Unmarshaller;

/**
 * Class CopyArchivedDataComplexType.
 */
@SuppressWarnings("serial")
public class CopyArchivedDataComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    /**
     * Internal _general field
     */
    private nl.ixvodex.fews.castor.GeneralCopyArchivedDataComplexType _general;

    /**
     * Internal value storage
     */
    private java.util.ArrayList _archiveNetcdfList = new java.util.ArrayList();


      //----------------/
     //- Constructors -/
    //----------------/

    public CopyArchivedDataComplexType() {
        super();
    }


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * 
     * @param vArchiveNetcdf
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void addArchiveNetcdf(final nl.ixvodex.fews.castor.ArchiveNetcdfComplexType vArchiveNetcdf)
    throws java.lang.IndexOutOfBoundsException {
        // Appends at the end. The list grows as needed, so the declared exception is never thrown
        // here.
        this._archiveNetcdfList.add(vArchiveNetcdf);
    }

    /**
     * 
     * @param index
     * @param vArchiveNetcdf
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void addArchiveNetcdf(final int index, final nl.ixvodex.fews.castor.ArchiveNetcdfComplexType vArchiveNetcdf)
    throws java.lang.IndexOutOfBoundsException {
        // Inserts before the entry now at index and shifts later ones up. An index equal to the
        // count appends.
        this._archiveNetcdfList.add(index, vArchiveNetcdf);
    }

    /**
     * Method clearArchiveNetcdf
     */
    public void clearArchiveNetcdf()
    {
        this._archiveNetcdfList.clear();
    }

    /**
     * Method enumerateArchiveNetcdf.
     * 
     * @return an Enumeration over all
     * nl.ixvodex.fews.castor.ArchiveNetcdfComplexType elements
     */
    public java.util.Enumeration enumerateArchiveNetcdf()
    {
        // Walks the live list, so the list must not be changed while the enumeration is in use.
        return new org.exolab.castor.util.IteratorEnumeration(this._archiveNetcdfList.iterator());
    }

    /**
     * Method getArchiveNetcdf.
     * 
     * @param index
     * @return the value of the
     * nl.ixvodex.fews.castor.ArchiveNetcdfComplexType at the given
     * index
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public nl.ixvodex.fews.castor.ArchiveNetcdfComplexType getArchiveNetcdf(final int index)
    throws java.lang.IndexOutOfBoundsException
    {
        if ((index < 0) || (index > this._archiveNetcdfList.size())) {
            throw new IndexOutOfBoundsException();
        }

        // Only ArchiveNetcdfComplexType objects are added through these methods, so the cast holds
        // for them.
        return (nl.ixvodex.fews.castor.ArchiveNetcdfComplexType) _archiveNetcdfList.get(index);
    }

    /**
     * Method getArchiveNetcdf.Returns the contents of the
     * collection in an Array.
     * 
     * @return this collection as an Array
     */
    public nl.ixvodex.fews.castor.ArchiveNetcdfComplexType[] getArchiveNetcdf()
    {
        int size = this._archiveNetcdfList.size();
        // The array is new, but its elements are the same objects the list holds; changing one of
        // them changes the list entry too.
        nl.ixvodex.fews.castor.ArchiveNetcdfComplexType[] mArray = new nl.ixvodex.fews.castor.ArchiveNetcdfComplexType[size];
        for (int index = 0; index < size; index++) {
            mArray[index] = (nl.ixvodex.fews.castor.ArchiveNetcdfComplexType) _archiveNetcdfList.get(index);
        }
        return mArray;
    }

    /**
     * Method getArchiveNetcdfCount.
     * 
     * @return the size of this collection
     */
    public int getArchiveNetcdfCount()
    {
        // The descriptor requires at least one archiveNetcdf entry, so a count of zero fails
        // validation.
        return this._archiveNetcdfList.size();
    }

    /**
     * Returns the value of field 'general'.
     * 
     * @return the value of field 'General'.
     */
    public nl.ixvodex.fews.castor.GeneralCopyArchivedDataComplexType getGeneral()
    {
        // Null until set or unmarshalled. The descriptor makes general required, so validation
        // fails while it is null.
        return this._general;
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
     * @param vArchiveNetcdf
     * @return true if the object was removed from the collection.
     */
    public boolean removeArchiveNetcdf(final nl.ixvodex.fews.castor.ArchiveNetcdfComplexType vArchiveNetcdf)
    {
        // Removes only the first entry the list finds equal to the argument.
        boolean removed = _archiveNetcdfList.remove(vArchiveNetcdf);
        return removed;
    }

    /**
     * 
     * @param index
     * @param vArchiveNetcdf
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void setArchiveNetcdf(final int index, final nl.ixvodex.fews.castor.ArchiveNetcdfComplexType vArchiveNetcdf)
    throws java.lang.IndexOutOfBoundsException {
        // check bounds for index
        if ((index < 0) || (index > this._archiveNetcdfList.size())) {
            throw new IndexOutOfBoundsException();
        }
        this._archiveNetcdfList.set(index, vArchiveNetcdf);
    }

    /**
     * 
     * @param vArchiveNetcdfArray
     */
    public void setArchiveNetcdf(final nl.ixvodex.fews.castor.ArchiveNetcdfComplexType[] vArchiveNetcdfArray)
    {
        //-- copy array
        _archiveNetcdfList.clear();

        // Clearing first makes the array replace the contents. An empty array leaves no entries,
        // which then fails validation.
        for (int i = 0; i < vArchiveNetcdfArray.length; i++) {
                this._archiveNetcdfList.add(vArchiveNetcdfArray[i]);
        }
    }

    /**
     * Sets the value of field 'general'.
     * 
     * @param general the value of field 'general'.
     */
    public void setGeneral(final nl.ixvodex.fews.castor.GeneralCopyArchivedDataComplexType general)
    {
        // Replaces the whole general object. Passing null removes it, and the object then no
        // longer validates.
        this._general = general;
    }

    /**
     * Method unmarshalCopyArchivedDataComplexType
     * 
     * @param reader
     * @throws org.exolab.castor.xml.MarshalException if object is
     * null or if any SAXException is thrown during marshaling
     * @throws org.exolab.castor.xml.ValidationException if this
     * object is an invalid instance according to the schema
     * @return the unmarshaled
     * nl.ixvodex.fews.castor.CopyArchivedDataComplexType
     */
    public static nl.ixvodex.fews.castor.CopyArchivedDataComplexType unmarshalCopyArchivedDataComplexType(final java.io.Reader reader)
    throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException
    {
        // Castor creates the instance from the class descriptor, and the cast matches the
        // requested class.
        return (nl.ixvodex.fews.castor.CopyArchivedDataComplexType) Unmarshaller.unmarshal(nl.ixvodex.fews.castor.CopyArchivedDataComplexType.class, reader);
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
        // Checks the descriptor rules: general present, and at least one archiveNetcdf.
        validator.validate(this);
    }

}
