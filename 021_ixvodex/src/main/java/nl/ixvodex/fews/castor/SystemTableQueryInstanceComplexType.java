package nl.ixvodex.fews.castor;

import java.util.ArrayList;

import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.Unmarshaller;

/**
 * Castor-bound holder for an id, a format id and an ordered list of choice entries. Marshalling,
 * unmarshalling and validation all go through Castor's static Marshaller, Unmarshaller and
 * Validator.
 */
public class SystemTableQueryInstanceComplexType implements java.io.Serializable {
      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private java.lang.String _id;

    private java.lang.String _formatId;

    /**
     * The field is a raw ArrayList, so every read casts to
     * SystemTableQueryInstanceComplexTypeChoice. Only the typed add and set methods put entries
     * in, which keeps those casts from failing.
     */
    private java.util.ArrayList _systemTableQueryInstanceComplexTypeChoiceList;


      //----------------/
     //- Constructors -/
    //----------------/

    public SystemTableQueryInstanceComplexType() {
        super();
        // The list is created here and never reassigned, so it is never null. An object with no
        // entries holds an empty list.
        this._systemTableQueryInstanceComplexTypeChoiceList = new ArrayList<SystemTableQueryInstanceComplexTypeChoice>();
    }


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * 
     * 
     * @param vSystemTableQueryInstanceComplexTypeChoice
     */
    public void addSystemTableQueryInstanceComplexTypeChoice(final SystemTableQueryInstanceComplexTypeChoice vSystemTableQueryInstanceComplexTypeChoice)
        throws java.lang.IndexOutOfBoundsException
    {
        // Appends at the end. Null and duplicate entries are stored as given.
        this._systemTableQueryInstanceComplexTypeChoiceList.add(vSystemTableQueryInstanceComplexTypeChoice);
    }

    /**
     * 
     * 
     * @param index
     * @param vSystemTableQueryInstanceComplexTypeChoice
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void addSystemTableQueryInstanceComplexTypeChoice(final int index, final SystemTableQueryInstanceComplexTypeChoice vSystemTableQueryInstanceComplexTypeChoice)
        throws java.lang.IndexOutOfBoundsException
    {
        // ArrayList accepts 0 up to size inclusive here, so index == size appends. Entries from
        // index on shift up by one.
        this._systemTableQueryInstanceComplexTypeChoiceList.add(index, vSystemTableQueryInstanceComplexTypeChoice);
    }

    /**
     * Method clearSystemTableQueryInstanceComplexTypeChoice.
     */
    public void clearSystemTableQueryInstanceComplexTypeChoice()
    {
        this._systemTableQueryInstanceComplexTypeChoiceList.clear();
    }

    /**
     * Method enumerateSystemTableQueryInstanceComplexTypeChoice.
     * 
     * @return an Enumeration over all
     * SystemTableQueryInstanceComplexTypeChoice elements
     */
    public java.util.Enumeration enumerateSystemTableQueryInstanceComplexTypeChoice()
    {
        // Wraps a live iterator over the list. Adding or removing entries while the enumeration is
        // in use makes its next step throw ConcurrentModificationException.
        return new org.exolab.castor.util.IteratorEnumeration(this._systemTableQueryInstanceComplexTypeChoiceList.iterator());
    }

    /**
     * 
     * 
     * @return the value of field 'FormatId'.
     */
    public java.lang.String getFormatId()
    {
        return this._formatId;
    }

    /**
     * 
     * 
     * @return the value of field 'Id'.
     */
    public java.lang.String getId()
    {
        return this._id;
    }

    /**
     * 
     * 
     * @param index
     * @return the value of the
     * SystemTableQueryInstanceComplexTypeChoice at the given index
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public SystemTableQueryInstanceComplexTypeChoice getSystemTableQueryInstanceComplexTypeChoice(final int index)
        throws java.lang.IndexOutOfBoundsException
    {
        // check bounds for index
        if ((index < 0) || (index > this._systemTableQueryInstanceComplexTypeChoiceList.size())) {
            throw new IndexOutOfBoundsException();
        }
        
        return (SystemTableQueryInstanceComplexTypeChoice) _systemTableQueryInstanceComplexTypeChoiceList.get(index);
    }

    /**
     * 
     * 
     * @return the value of the
     * SystemTableQueryInstanceComplexTypeChoice
     */
    public SystemTableQueryInstanceComplexTypeChoice[] getSystemTableQueryInstanceComplexTypeChoice()
    {
        // Copies into a new array, so changing the array does not change the list. The entries
        // themselves are shared, not copied.
        int size = this._systemTableQueryInstanceComplexTypeChoiceList.size();
        SystemTableQueryInstanceComplexTypeChoice[] mArray = new SystemTableQueryInstanceComplexTypeChoice[size];
        for (int index = 0; index < size; index++) {
            mArray[index] = (SystemTableQueryInstanceComplexTypeChoice) _systemTableQueryInstanceComplexTypeChoiceList.get(index);
        }
        return mArray;
    }

    /**
     * 
     * 
     * @return the size of this collection
     */
    public int getSystemTableQueryInstanceComplexTypeChoiceCount()
    {
        return this._systemTableQueryInstanceComplexTypeChoiceList.size();
    }

    /**
     * Method isValid.
     * 
     * @return true if this object is valid according to the schema
     */
    public boolean isValid()
    {
        try {
            // Any ValidationException is swallowed and reported only as false. Call validate() to
            // get the reason.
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
     * @param vSystemTableQueryInstanceComplexTypeChoice
     * @return true if the object was removed from the collection.
     */
    public boolean removeSystemTableQueryInstanceComplexTypeChoice(final SystemTableQueryInstanceComplexTypeChoice vSystemTableQueryInstanceComplexTypeChoice)
    {
        // Matches with equals and removes only the first matching entry. Later duplicates stay in
        // the list.
        boolean removed = _systemTableQueryInstanceComplexTypeChoiceList.remove(vSystemTableQueryInstanceComplexTypeChoice);
        return removed;
    }

    /**
     * Sets the value of field 'FormatId'.
     * 
     * @param formatId the value of field 'FormatId'.
     */
    public void setFormatId(final java.lang.String formatId)
    {
        this._formatId = formatId;
    }

    /**
     * Sets the value of field 'Id'.
     * 
     * @param id the value of field 'Id'.
     */
    public void setId(final java.lang.String id)
    {
        this._id = id;
    }

    /**
     * 
     * 
     * @param index
     * @param vSystemTableQueryInstanceComplexTypeChoice
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void setSystemTableQueryInstanceComplexTypeChoice(final int index, final SystemTableQueryInstanceComplexTypeChoice vSystemTableQueryInstanceComplexTypeChoice)
        throws java.lang.IndexOutOfBoundsException
    {
        // check bounds for index
        if ((index < 0) || (index > this._systemTableQueryInstanceComplexTypeChoiceList.size())) {
            throw new IndexOutOfBoundsException();
        }
        this._systemTableQueryInstanceComplexTypeChoiceList.set(index, vSystemTableQueryInstanceComplexTypeChoice);
    }

    /**
     * 
     * 
     * @param systemTableQueryInstanceComplexTypeChoiceArray
     */
    public void setSystemTableQueryInstanceComplexTypeChoice(final SystemTableQueryInstanceComplexTypeChoice[] systemTableQueryInstanceComplexTypeChoiceArray)
    {
        //-- copy array
        _systemTableQueryInstanceComplexTypeChoiceList.clear();
        // The list is already empty at this point. A null array therefore leaves it empty and then
        // throws NullPointerException. Null elements are copied in as they are.
        for (int i = 0; i < systemTableQueryInstanceComplexTypeChoiceArray.length; i++) {
                this._systemTableQueryInstanceComplexTypeChoiceList.add(systemTableQueryInstanceComplexTypeChoiceArray[i]);
        }
    }

    /**
     * Method unmarshalSystemTableQueryInstanceComplexType.
     * 
     * @param reader
     * @throws org.exolab.castor.xml.MarshalException if object is
     * null or if any SAXException is thrown during marshaling
     * @throws org.exolab.castor.xml.ValidationException if this
     * object is an invalid instance according to the schema
     * @return the unmarshaled
     * nl.ixvodex.fews.castor.SystemTableQueryInstanceComplexType
     */
    public static nl.ixvodex.fews.castor.SystemTableQueryInstanceComplexType unmarshalSystemTableQueryInstanceComplexType(final java.io.Reader reader)
        throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException
    {
        // Castor's unmarshal returns Object, so the cast to this class is needed.
        return (nl.ixvodex.fews.castor.SystemTableQueryInstanceComplexType) Unmarshaller.unmarshal(nl.ixvodex.fews.castor.SystemTableQueryInstanceComplexType.class, reader);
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
        validator.validate(this);
    }

}
