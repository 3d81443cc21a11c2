/*
 * Holds one coefficient set choice group reference and an ordered list of period-dependent
 * coefficient sets, and reads and writes them as XML through Castor.
 * LocationDependentCoefficientSetComplexType keeps an instance of this class in its choice field.
 * The list is built in the constructor and shared by all list methods. The choice group is null on
 * a new instance until setCoefficientSetChoiceGroup stores one.
 */
package nl.ixvodex.fews.castor;

public class LocationDependentCoefficientSetComplexTypeChoice implements java.io.Serializable {


      //----------------/
     //- Constructors -/
    //----------------/

    public LocationDependentCoefficientSetComplexTypeChoice() {
        super();
        // Starting with an empty list means getPeriodCoefficientSetCount reports 0 and the array
        // getter returns a zero-length array on a new instance.
        this._periodCoefficientSetList = new java.util.ArrayList();
    }


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Method addPeriodCoefficientSet
     * 
     * @param vPeriodCoefficientSet
     */
    public void addPeriodCoefficientSet(final nl.ixvodex.fews.castor.PeriodDependentCoefficientSetComplexType vPeriodCoefficientSet)
        throws java.lang.IndexOutOfBoundsException
    {
        // Appends at the end. ArrayList also accepts duplicates and null here.
        this._periodCoefficientSetList.add(vPeriodCoefficientSet);
    }

    /**
     * Method addPeriodCoefficientSet
     * 
     * @param index
     * @param vPeriodCoefficientSet
     */
    public void addPeriodCoefficientSet(final int index, final nl.ixvodex.fews.castor.PeriodDependentCoefficientSetComplexType vPeriodCoefficientSet)
        throws java.lang.IndexOutOfBoundsException
    {
        // Accepts positions 0 through the current size. With two sets stored, index 2 appends, and
        // index 3 makes ArrayList throw IndexOutOfBoundsException.
        this._periodCoefficientSetList.add(index, vPeriodCoefficientSet);
    }

    /**
     * Method clearPeriodCoefficientSet
     */
    public void clearPeriodCoefficientSet()
    {
        this._periodCoefficientSetList.clear();
    }

    /**
     * Method enumeratePeriodCoefficientSet
     */
    public java.util.Enumeration enumeratePeriodCoefficientSet()
    {
        // The enumeration is backed by the live list's iterator, not a copy, so changing the list
        // during the walk can raise ConcurrentModificationException.
        return new org.exolab.castor.util.IteratorEnumeration(this._periodCoefficientSetList.iterator());
    }

    /**
     * Returns the value of field 'coefficientSetChoiceGroup'.
     * 
     * @return CoefficientSetChoiceGroup
     * @return the value of field 'CoefficientSetChoiceGroup'.
     */
    public nl.ixvodex.fews.castor.CoefficientSetChoiceGroup getCoefficientSetChoiceGroup()
    {
        // Returns the stored reference rather than a copy, so it is null on a new instance.
        return this._coefficientSetChoiceGroup;
    }

    /**
     * Method getPeriodCoefficientSet
     * 
     * @param index
     */
    public nl.ixvodex.fews.castor.PeriodDependentCoefficientSetComplexType getPeriodCoefficientSet(final int index)
        throws java.lang.IndexOutOfBoundsException
    {
        // Negative indexes and indexes past the stored sets end in IndexOutOfBoundsException, from
        // this check or from the list's get.
        if ((index < 0) || (index > this._periodCoefficientSetList.size())) {
            throw new IndexOutOfBoundsException();
        }

        // The cast holds for entries put in through this class, because every add and set method
        // accepts only PeriodDependentCoefficientSetComplexType.
        return (nl.ixvodex.fews.castor.PeriodDependentCoefficientSetComplexType) _periodCoefficientSetList.get(index);
    }

    /**
     * Method getPeriodCoefficientSet
     */
    public nl.ixvodex.fews.castor.PeriodDependentCoefficientSetComplexType[] getPeriodCoefficientSet()
    {
        // Builds a separate array each call: with four sets stored, a length-4 array is returned.
        // Writing into it does not change the list, but the elements are shared objects.
        int size = this._periodCoefficientSetList.size();
        nl.ixvodex.fews.castor.PeriodDependentCoefficientSetComplexType[] mArray = new nl.ixvodex.fews.castor.PeriodDependentCoefficientSetComplexType[size];
        for (int index = 0; index < size; index++) {
            mArray[index] = (nl.ixvodex.fews.castor.PeriodDependentCoefficientSetComplexType) this._periodCoefficientSetList.get(index);
        }
        return mArray;
    }

    /**
     * Method getPeriodCoefficientSetCount
     */
    public int getPeriodCoefficientSetCount()
    {
        return this._periodCoefficientSetList.size();
    }

    /**
     * Method isValid
     */
    public boolean isValid()
    {
        // Maps a ValidationException from validate to false and a normal return to true.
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
        // Marshals this object as XML onto the writer through Castor. Problems come back as the
        // declared MarshalException or ValidationException.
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
        // Sends the same XML as SAX events to the handler, and additionally declares IOException.
        org.exolab.castor.xml.Marshaller.marshal(this, handler);
    }

    /**
     * Method removePeriodCoefficientSet
     * 
     * @param vPeriodCoefficientSet
     */
    public boolean removePeriodCoefficientSet(final nl.ixvodex.fews.castor.PeriodDependentCoefficientSetComplexType vPeriodCoefficientSet)
    {
        // Uses equals to find the first matching set and removes only that one. It returns false
        // when none matches.
        boolean removed = _periodCoefficientSetList.remove(vPeriodCoefficientSet);
        return removed;
    }

    /**
     * Sets the value of field 'coefficientSetChoiceGroup'.
     * 
     * @param coefficientSetChoiceGroup the value of field
     * 'coefficientSetChoiceGroup'.
     */
    public void setCoefficientSetChoiceGroup(final nl.ixvodex.fews.castor.CoefficientSetChoiceGroup coefficientSetChoiceGroup)
    {
        this._coefficientSetChoiceGroup = coefficientSetChoiceGroup;
    }

    /**
     * Method setPeriodCoefficientSet
     * 
     * @param index
     * @param vPeriodCoefficientSet
     */
    public void setPeriodCoefficientSet(final int index, final nl.ixvodex.fews.castor.PeriodDependentCoefficientSetComplexType vPeriodCoefficientSet)
        throws java.lang.IndexOutOfBoundsException
    {
        // check bounds for index
        if ((index < 0) || (index > this._periodCoefficientSetList.size())) {
            throw new IndexOutOfBoundsException();
        }
        // Overwrites one position without shifting, so the count is unchanged after the call.
        this._periodCoefficientSetList.set(index, vPeriodCoefficientSet);
    }

    /**
     * Method setPeriodCoefficientSet
     * 
     * @param periodCoefficientSetArray
     */
    public void setPeriodCoefficientSet(final nl.ixvodex.fews.castor.PeriodDependentCoefficientSetComplexType[] periodCoefficientSetArray)
    {
        //-- copy array
        _periodCoefficientSetList.clear();
        // Clearing first makes this a full replacement rather than a merge: an empty array leaves
        // an empty list. A null array throws NullPointerException after the old contents are
        // already gone.
        for (int i = 0; i < periodCoefficientSetArray.length; i++) {
                this._periodCoefficientSetList.add(periodCoefficientSetArray[i]);
        }
    }

    /**
     * Method
     * unmarshalLocationDependentCoefficientSetComplexTypeChoice
     * 
     * @param reader
     */
    public static nl.ixvodex.fews.castor.LocationDependentCoefficientSetComplexTypeChoice unmarshalLocationDependentCoefficientSetComplexTypeChoice(final java.io.Reader reader)
        throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException
    {
        // Castor creates a new instance from the XML text, and the cast narrows the Object it
        // returns.
        return (nl.ixvodex.fews.castor.LocationDependentCoefficientSetComplexTypeChoice) org.exolab.castor.xml.Unmarshaller.unmarshal(nl.ixvodex.fews.castor.LocationDependentCoefficientSetComplexTypeChoice.class, reader);
    }

    /**
     * Method validate
     */
    public void validate()
        throws org.exolab.castor.xml.ValidationException
    {
        // Validation happens through a new Validator each call, with no state kept between calls.
        org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
        validator.validate(this);
    }


      //-----------/
     //- Members -/
    //-----------/

    /**
     * Field _coefficientSetChoiceGroup
     */
    private nl.ixvodex.fews.castor.CoefficientSetChoiceGroup _coefficientSetChoiceGroup;

    /**
     * Raw list backing all period coefficient set methods; the typed add and set signatures are
     * what keep its contents of one type.
     */
    private java.util.ArrayList _periodCoefficientSetList;
}
