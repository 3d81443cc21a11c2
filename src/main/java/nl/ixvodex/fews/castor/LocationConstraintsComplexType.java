/*
 * Holds an ordered list of LocationConstraintChoice entries and reads and writes it as XML through
 * Castor. LocationConstraintChoice has allValid and anyValid fields of this same type, so the two
 * types can nest inside each other to any depth. The list is created once in the constructor and
 * shared by every method. Callers append, insert, replace or remove entries, read them by index,
 * as an array copy or as an enumeration, and can use validate or isValid before marshal.
 */
package nl.ixvodex.fews.castor;

public class LocationConstraintsComplexType implements java.io.Serializable {


      //----------------/
     //- Constructors -/
    //----------------/

    public LocationConstraintsComplexType() {
        super();
        // An empty list rather than null makes the count 0 and the array getter return an empty
        // array on a new instance.
        this._locationConstraintChoiceList = new java.util.ArrayList();
    }


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Method addLocationConstraintChoice
     * 
     * @param vLocationConstraintChoice
     */
    public void addLocationConstraintChoice(final nl.ixvodex.fews.castor.LocationConstraintChoice vLocationConstraintChoice)
        throws java.lang.IndexOutOfBoundsException
    {
        // Appends to the end; the same choice object or null can be added more than once.
        this._locationConstraintChoiceList.add(vLocationConstraintChoice);
    }

    /**
     * Method addLocationConstraintChoice
     * 
     * @param index
     * @param vLocationConstraintChoice
     */
    public void addLocationConstraintChoice(final int index, final nl.ixvodex.fews.castor.LocationConstraintChoice vLocationConstraintChoice)
        throws java.lang.IndexOutOfBoundsException
    {
        // Inserts at the index and shifts later entries up. With entries A, B, C, inserting D at 1
        // gives A, D, B, C. Indexes outside 0 to size make ArrayList throw
        // IndexOutOfBoundsException.
        this._locationConstraintChoiceList.add(index, vLocationConstraintChoice);
    }

    /**
     * Method clearLocationConstraintChoice
     */
    public void clearLocationConstraintChoice()
    {
        this._locationConstraintChoiceList.clear();
    }

    /**
     * Method enumerateLocationConstraintChoice
     */
    public java.util.Enumeration enumerateLocationConstraintChoice()
    {
        // Walks the live list through its iterator, so structural changes during the walk may
        // raise ConcurrentModificationException.
        return new org.exolab.castor.util.IteratorEnumeration(this._locationConstraintChoiceList.iterator());
    }

    /**
     * Method getLocationConstraintChoice
     * 
     * @param index
     */
    public nl.ixvodex.fews.castor.LocationConstraintChoice getLocationConstraintChoice(final int index)
        throws java.lang.IndexOutOfBoundsException
    {
        // A negative or too-large index ends in IndexOutOfBoundsException, thrown either here or
        // by the list's get.
        if ((index < 0) || (index > this._locationConstraintChoiceList.size())) {
            throw new IndexOutOfBoundsException();
        }

        // The cast succeeds for entries stored through this class, whose add and set methods take
        // only LocationConstraintChoice.
        return (nl.ixvodex.fews.castor.LocationConstraintChoice) _locationConstraintChoiceList.get(index);
    }

    /**
     * Method getLocationConstraintChoice
     */
    public nl.ixvodex.fews.castor.LocationConstraintChoice[] getLocationConstraintChoice()
    {
        // Copies the entries into a new array of the current size. Changes to the array do not
        // reach the list, but the choice objects are shared.
        int size = this._locationConstraintChoiceList.size();
        nl.ixvodex.fews.castor.LocationConstraintChoice[] mArray = new nl.ixvodex.fews.castor.LocationConstraintChoice[size];
        for (int index = 0; index < size; index++) {
            mArray[index] = (nl.ixvodex.fews.castor.LocationConstraintChoice) this._locationConstraintChoiceList.get(index);
        }
        return mArray;
    }

    /**
     * Method getLocationConstraintChoiceCount
     */
    public int getLocationConstraintChoiceCount()
    {
        // Gives the bound for index-based access: valid indexes run from 0 to one less than this
        // count.
        return this._locationConstraintChoiceList.size();
    }

    /**
     * Method isValid
     */
    public boolean isValid()
    {
        // Returns false rather than throwing when validate reports a ValidationException.
        try {
            validate();
        } catch (org.exolab.castor.xml.ValidationException vex) {
            return false;
        }
        return true;
    }

    /**
     * Method marshal
     * 
     * @param out
     */
    public void marshal(final java.io.Writer out)
        throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException
    {
        // Castor writes this list, including any nested constraint types, as XML to the writer;
        // failures come back as the declared exceptions.
        org.exolab.castor.xml.Marshaller.marshal(this, out);
    }

    /**
     * Method marshal
     * 
     * @param handler
     */
    public void marshal(final org.xml.sax.ContentHandler handler)
        throws java.io.IOException, org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException
    {
        // Produces the same output as SAX events for the handler, and also declares IOException.
        org.exolab.castor.xml.Marshaller.marshal(this, handler);
    }

    /**
     * Method removeLocationConstraintChoice
     * 
     * @param vLocationConstraintChoice
     */
    public boolean removeLocationConstraintChoice(final nl.ixvodex.fews.castor.LocationConstraintChoice vLocationConstraintChoice)
    {
        // Removes only the first entry equal to the argument. It returns false, with the list
        // unchanged, when none is found.
        boolean removed = _locationConstraintChoiceList.remove(vLocationConstraintChoice);
        return removed;
    }

    /**
     * Method setLocationConstraintChoice
     * 
     * @param index
     * @param vLocationConstraintChoice
     */
    public void setLocationConstraintChoice(final int index, final nl.ixvodex.fews.castor.LocationConstraintChoice vLocationConstraintChoice)
        throws java.lang.IndexOutOfBoundsException
    {
        // check bounds for index
        if ((index < 0) || (index > this._locationConstraintChoiceList.size())) {
            throw new IndexOutOfBoundsException();
        }
        // Replaces the choice at that position without shifting, so the count stays the same.
        this._locationConstraintChoiceList.set(index, vLocationConstraintChoice);
    }

    /**
     * Method setLocationConstraintChoice
     * 
     * @param locationConstraintChoiceArray
     */
    public void setLocationConstraintChoice(final nl.ixvodex.fews.castor.LocationConstraintChoice[] locationConstraintChoiceArray)
    {
        //-- copy array
        _locationConstraintChoiceList.clear();
        // Clearing first makes the array the complete new contents: three stored choices and a
        // one-element array leave one. A null array throws NullPointerException after the clear.
        for (int i = 0; i < locationConstraintChoiceArray.length; i++) {
                this._locationConstraintChoiceList.add(locationConstraintChoiceArray[i]);
        }
    }

    /**
     * Method unmarshalLocationConstraintsComplexType
     * 
     * @param reader
     */
    public static nl.ixvodex.fews.castor.LocationConstraintsComplexType unmarshalLocationConstraintsComplexType(final java.io.Reader reader)
        throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException
    {
        // Static factory that has Castor build a new instance from the reader's XML and casts the
        // Object result.
        return (nl.ixvodex.fews.castor.LocationConstraintsComplexType) org.exolab.castor.xml.Unmarshaller.unmarshal(nl.ixvodex.fews.castor.LocationConstraintsComplexType.class, reader);
    }

    /**
     * Method validate
     */
    public void validate()
        throws org.exolab.castor.xml.ValidationException
    {
        // A fresh Validator is used per call, so the check reflects the current list and its
        // nested entries.
        org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
        validator.validate(this);
    }


      //-----------/
     //- Members -/
    //-----------/

    private java.util.ArrayList _locationConstraintChoiceList;
}
