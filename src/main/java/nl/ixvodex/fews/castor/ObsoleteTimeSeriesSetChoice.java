/*
 * Keeps the parts of one time series set choice: three ordered lists holding
 * ObsoleteTimeSeriesSetChoiceSequence, ObsoleteTimeSeriesSetChoiceSequence2 and
 * ObsoleteTimeSeriesSetChoiceSequence3 objects, plus one single
 * ObsoleteTimeSeriesSetChoiceSequence4 reference. Every list is created with the object, so
 * accessors never see a null list. Each list has the same family of methods: add at the end or at
 * a position, clear, enumerate, get by index or as an array, count, remove, and set by index or
 * from an array. No method here checks whether another list or the single field is already filled,
 * so all four can hold values at once in memory. Castor's Marshaller and Unmarshaller convert the
 * whole object to and from XML, and validate runs a fresh Castor Validator over it, which isValid
 * turns into a boolean.
 */
package nl.ixvodex.fews.castor;

import java.util.ArrayList;

public class ObsoleteTimeSeriesSetChoice implements java.io.Serializable {


    /**
     * Sequence entries in insertion order; the index arguments of the get, set and positional add
     * methods refer to positions in this list.
     */
    private java.util.ArrayList _obsoleteTimeSeriesSetChoiceSequenceList = new ArrayList();

    /**
     * Sequence2 entries in insertion order, managed by the methods whose names end in Sequence2.
     */
    private java.util.ArrayList _obsoleteTimeSeriesSetChoiceSequence2List = new ArrayList();

    /**
     * Sequence3 entries in insertion order, managed by the methods whose names end in Sequence3.
     */
    private java.util.ArrayList _obsoleteTimeSeriesSetChoiceSequence3List = new ArrayList();

    /**
     * Single Sequence4 reference with no list methods; it is null on a new instance until its
     * setter gives it a value.
     */
    private nl.ixvodex.fews.castor.ObsoleteTimeSeriesSetChoiceSequence4 _obsoleteTimeSeriesSetChoiceSequence4;


      //-----------------/
     //- Constructors -/
    //-----------------/

    public ObsoleteTimeSeriesSetChoice() {
        super();
    }


      //-----------/
     //- Methods -/
    //-----------/

    public void addObsoleteTimeSeriesSetChoiceSequence(nl.ixvodex.fews.castor.ObsoleteTimeSeriesSetChoiceSequence vObsoleteTimeSeriesSetChoiceSequence)
        throws java.lang.IndexOutOfBoundsException
    {
        // Appends after existing entries; a plain append takes no index, so the declared
        // IndexOutOfBoundsException is not raised by this call.
        _obsoleteTimeSeriesSetChoiceSequenceList.add(vObsoleteTimeSeriesSetChoiceSequence);
    }

    public void addObsoleteTimeSeriesSetChoiceSequence(int index, nl.ixvodex.fews.castor.ObsoleteTimeSeriesSetChoiceSequence vObsoleteTimeSeriesSetChoiceSequence)
        throws java.lang.IndexOutOfBoundsException
    {
        // Positions 0 to the current size inclusive are accepted: with an empty list only 0 works,
        // and with one entry index 1 appends while index 0 pushes the existing entry to position
        // 1.
        _obsoleteTimeSeriesSetChoiceSequenceList.add(index, vObsoleteTimeSeriesSetChoiceSequence);
    }

    public void addObsoleteTimeSeriesSetChoiceSequence2(nl.ixvodex.fews.castor.ObsoleteTimeSeriesSetChoiceSequence2 vObsoleteTimeSeriesSetChoiceSequence2)
        throws java.lang.IndexOutOfBoundsException
    {
        // Appends to the Sequence2 list, leaving the other lists untouched.
        _obsoleteTimeSeriesSetChoiceSequence2List.add(vObsoleteTimeSeriesSetChoiceSequence2);
    }

    public void addObsoleteTimeSeriesSetChoiceSequence2(int index, nl.ixvodex.fews.castor.ObsoleteTimeSeriesSetChoiceSequence2 vObsoleteTimeSeriesSetChoiceSequence2)
        throws java.lang.IndexOutOfBoundsException
    {
        // Inserts into the Sequence2 list with the same rule: an index above the size or below
        // zero makes ArrayList throw IndexOutOfBoundsException.
        _obsoleteTimeSeriesSetChoiceSequence2List.add(index, vObsoleteTimeSeriesSetChoiceSequence2);
    }

    public void addObsoleteTimeSeriesSetChoiceSequence3(nl.ixvodex.fews.castor.ObsoleteTimeSeriesSetChoiceSequence3 vObsoleteTimeSeriesSetChoiceSequence3)
        throws java.lang.IndexOutOfBoundsException
    {
        // Appends to the Sequence3 list, leaving the other lists untouched.
        _obsoleteTimeSeriesSetChoiceSequence3List.add(vObsoleteTimeSeriesSetChoiceSequence3);
    }

    public void addObsoleteTimeSeriesSetChoiceSequence3(int index, nl.ixvodex.fews.castor.ObsoleteTimeSeriesSetChoiceSequence3 vObsoleteTimeSeriesSetChoiceSequence3)
        throws java.lang.IndexOutOfBoundsException
    {
        // Inserts into the Sequence3 list; later entries shift one place right, so their indexes
        // grow by one.
        _obsoleteTimeSeriesSetChoiceSequence3List.add(index, vObsoleteTimeSeriesSetChoiceSequence3);
    }

    public void clearObsoleteTimeSeriesSetChoiceSequence()
    {
        // Empties only this list; the other two lists and the Sequence4 field keep their values,
        // and arrays returned earlier stay as they were.
        _obsoleteTimeSeriesSetChoiceSequenceList.clear();
    }

    public void clearObsoleteTimeSeriesSetChoiceSequence2()
    {
        // Empties only the Sequence2 list.
        _obsoleteTimeSeriesSetChoiceSequence2List.clear();
    }

    public void clearObsoleteTimeSeriesSetChoiceSequence3()
    {
        // Empties only the Sequence3 list.
        _obsoleteTimeSeriesSetChoiceSequence3List.clear();
    }

    /**
     * Method enumerateObsoleteTimeSeriesSetChoiceSequence.
     * 
     * @return an Enumeration over all
     * nl.ixvodex.fews.castor.ObsoleteTimeSeriesSetChoiceSequence
     * elements
     */
    public java.util.Enumeration enumerateObsoleteTimeSeriesSetChoiceSequence()
    {
        // The enumeration reads the live list through its iterator, so adding or removing entries
        // before it ends makes the fail-fast iterator throw ConcurrentModificationException on the
        // next fetch.
        return new org.exolab.castor.util.IteratorEnumeration(_obsoleteTimeSeriesSetChoiceSequenceList.iterator());
    }

    /**
     * Method enumerateObsoleteTimeSeriesSetChoiceSequence2.
     * 
     * @return an Enumeration over all
     * nl.ixvodex.fews.castor.ObsoleteTimeSeriesSetChoiceSequence2
     * elements
     */
    public java.util.Enumeration enumerateObsoleteTimeSeriesSetChoiceSequence2()
    {
        // Live enumeration of the Sequence2 list, with the same rule about changes while it runs.
        return new org.exolab.castor.util.IteratorEnumeration(_obsoleteTimeSeriesSetChoiceSequence2List.iterator());
    }

    /**
     * Method enumerateObsoleteTimeSeriesSetChoiceSequence3.
     * 
     * @return an Enumeration over all
     * nl.ixvodex.fews.castor.ObsoleteTimeSeriesSetChoiceSequence3
     * elements
     */
    public java.util.Enumeration enumerateObsoleteTimeSeriesSetChoiceSequence3()
    {
        // Live enumeration of the Sequence3 list, with the same rule about changes while it runs.
        return new org.exolab.castor.util.IteratorEnumeration(_obsoleteTimeSeriesSetChoiceSequence3List.iterator());
    }

    /**
     * Returns the entry at a zero-based index. The test below rejects negatives and indexes above
     * the size; an index equal to the size passes it, but ArrayList.get then throws
     * IndexOutOfBoundsException, so with two entries only 0 and 1 return a value.
     */
    public nl.ixvodex.fews.castor.ObsoleteTimeSeriesSetChoiceSequence getObsoleteTimeSeriesSetChoiceSequence(int index)
        throws java.lang.IndexOutOfBoundsException
    {
        //-- check bounds for index
        if ((index < 0) || (index > _obsoleteTimeSeriesSetChoiceSequenceList.size())) {
            throw new IndexOutOfBoundsException();
        }

        // Entries enter only through methods typed for this class, so the cast holds; a null that
        // was added comes back as null.
        return (nl.ixvodex.fews.castor.ObsoleteTimeSeriesSetChoiceSequence) _obsoleteTimeSeriesSetChoiceSequenceList.get(index);
    }

    public nl.ixvodex.fews.castor.ObsoleteTimeSeriesSetChoiceSequence[] getObsoleteTimeSeriesSetChoiceSequence()
    {
        int size = _obsoleteTimeSeriesSetChoiceSequenceList.size();
        // The array is sized from the list once, then filled by index, giving a copy that later
        // list changes do not touch; the entry objects themselves are shared, and an empty list
        // gives an empty array rather than null.
        nl.ixvodex.fews.castor.ObsoleteTimeSeriesSetChoiceSequence[] mArray = new nl.ixvodex.fews.castor.ObsoleteTimeSeriesSetChoiceSequence[size];
        for (int index = 0; index < size; index++) {
            mArray[index] = (nl.ixvodex.fews.castor.ObsoleteTimeSeriesSetChoiceSequence) _obsoleteTimeSeriesSetChoiceSequenceList.get(index);
        }
        return mArray;
    }

    /**
     * Same index rule for the Sequence2 list: -1 fails the test, and size passes it but is then
     * rejected by ArrayList.get.
     */
    public nl.ixvodex.fews.castor.ObsoleteTimeSeriesSetChoiceSequence2 getObsoleteTimeSeriesSetChoiceSequence2(int index)
        throws java.lang.IndexOutOfBoundsException
    {
        //-- check bounds for index
        if ((index < 0) || (index > _obsoleteTimeSeriesSetChoiceSequence2List.size())) {
            throw new IndexOutOfBoundsException();
        }

        return (nl.ixvodex.fews.castor.ObsoleteTimeSeriesSetChoiceSequence2) _obsoleteTimeSeriesSetChoiceSequence2List.get(index);
    }

    public nl.ixvodex.fews.castor.ObsoleteTimeSeriesSetChoiceSequence2[] getObsoleteTimeSeriesSetChoiceSequence2()
    {
        int size = _obsoleteTimeSeriesSetChoiceSequence2List.size();
        // Copies the Sequence2 entries into a new array in list order.
        nl.ixvodex.fews.castor.ObsoleteTimeSeriesSetChoiceSequence2[] mArray = new nl.ixvodex.fews.castor.ObsoleteTimeSeriesSetChoiceSequence2[size];
        for (int index = 0; index < size; index++) {
            mArray[index] = (nl.ixvodex.fews.castor.ObsoleteTimeSeriesSetChoiceSequence2) _obsoleteTimeSeriesSetChoiceSequence2List.get(index);
        }
        return mArray;
    }

    /**
     * Method getObsoleteTimeSeriesSetChoiceSequence2Count.
     * 
     * @return the size of this collection
     */
    public int getObsoleteTimeSeriesSetChoiceSequence2Count()
    {
        return _obsoleteTimeSeriesSetChoiceSequence2List.size();
    }

    /**
     * Same index rule for the Sequence3 list: with three entries, indexes 0 to 2 return values and
     * 3 ends in IndexOutOfBoundsException from ArrayList.get.
     */
    public nl.ixvodex.fews.castor.ObsoleteTimeSeriesSetChoiceSequence3 getObsoleteTimeSeriesSetChoiceSequence3(int index)
        throws java.lang.IndexOutOfBoundsException
    {
        //-- check bounds for index
        if ((index < 0) || (index > _obsoleteTimeSeriesSetChoiceSequence3List.size())) {
            throw new IndexOutOfBoundsException();
        }

        return (nl.ixvodex.fews.castor.ObsoleteTimeSeriesSetChoiceSequence3) _obsoleteTimeSeriesSetChoiceSequence3List.get(index);
    }

    public nl.ixvodex.fews.castor.ObsoleteTimeSeriesSetChoiceSequence3[] getObsoleteTimeSeriesSetChoiceSequence3()
    {
        int size = _obsoleteTimeSeriesSetChoiceSequence3List.size();
        // Copies the Sequence3 entries into a new array in list order.
        nl.ixvodex.fews.castor.ObsoleteTimeSeriesSetChoiceSequence3[] mArray = new nl.ixvodex.fews.castor.ObsoleteTimeSeriesSetChoiceSequence3[size];
        for (int index = 0; index < size; index++) {
            mArray[index] = (nl.ixvodex.fews.castor.ObsoleteTimeSeriesSetChoiceSequence3) _obsoleteTimeSeriesSetChoiceSequence3List.get(index);
        }
        return mArray;
    }

    /**
     * Method getObsoleteTimeSeriesSetChoiceSequence3Count.
     * 
     * @return the size of this collection
     */
    public int getObsoleteTimeSeriesSetChoiceSequence3Count()
    {
        return _obsoleteTimeSeriesSetChoiceSequence3List.size();
    }

    /**
     * Returns the value of field 'obsoleteTimeSeriesSetChoiceSequence4'.
     * 
     * @return the value of field 'ObsoleteTimeSeriesSetChoiceSequence4'.
     */
    public nl.ixvodex.fews.castor.ObsoleteTimeSeriesSetChoiceSequence4 getObsoleteTimeSeriesSetChoiceSequence4()
    {
        // May return null, since the field has no default value.
        return this._obsoleteTimeSeriesSetChoiceSequence4;
    }

    /**
     * Method getObsoleteTimeSeriesSetChoiceSequenceCount.
     * 
     * @return the size of this collection
     */
    public int getObsoleteTimeSeriesSetChoiceSequenceCount()
    {
        return _obsoleteTimeSeriesSetChoiceSequenceList.size();
    }

    /**
     * Method isValid.
     * 
     * @return true if this object is valid according to the schema
     */
    public boolean isValid()
    {
        // validate signals failure only by throwing, so a ValidationException becomes false here;
        // other runtime exceptions still propagate to the caller.
        try {
            validate();
        } catch (org.exolab.castor.xml.ValidationException vex) {
            return false;
        }
        return true;
    }

    public void marshal(java.io.Writer out)
        throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException
    {
        // Castor's Marshaller writes all lists and the Sequence4 field as XML text; validation
        // problems surface as ValidationException.
        org.exolab.castor.xml.Marshaller.marshal(this, out);
    }

    public void marshal(org.xml.sax.ContentHandler handler)
        throws java.io.IOException, org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException
    {
        // Same output as the writer form, delivered as SAX events to the handler.
        org.exolab.castor.xml.Marshaller.marshal(this, handler);
    }

    public boolean removeObsoleteTimeSeriesSetChoiceSequence(nl.ixvodex.fews.castor.ObsoleteTimeSeriesSetChoiceSequence vObsoleteTimeSeriesSetChoiceSequence)
    {
        // ArrayList.remove(Object) matches by equals, drops only the first equal entry, and
        // returns false with the list unchanged when nothing matches.
        boolean removed = _obsoleteTimeSeriesSetChoiceSequenceList.remove(vObsoleteTimeSeriesSetChoiceSequence);
        return removed;
    }

    public boolean removeObsoleteTimeSeriesSetChoiceSequence2(nl.ixvodex.fews.castor.ObsoleteTimeSeriesSetChoiceSequence2 vObsoleteTimeSeriesSetChoiceSequence2)
    {
        // First-match removal from the Sequence2 list; duplicates after the first stay in place.
        boolean removed = _obsoleteTimeSeriesSetChoiceSequence2List.remove(vObsoleteTimeSeriesSetChoiceSequence2);
        return removed;
    }

    public boolean removeObsoleteTimeSeriesSetChoiceSequence3(nl.ixvodex.fews.castor.ObsoleteTimeSeriesSetChoiceSequence3 vObsoleteTimeSeriesSetChoiceSequence3)
    {
        // First-match removal from the Sequence3 list; duplicates after the first stay in place.
        boolean removed = _obsoleteTimeSeriesSetChoiceSequence3List.remove(vObsoleteTimeSeriesSetChoiceSequence3);
        return removed;
    }

    /**
     * Overwrites an existing position and never grows the list; an index equal to the size passes
     * the test below, but ArrayList.set throws IndexOutOfBoundsException, so adding needs the add
     * methods.
     */
    public void setObsoleteTimeSeriesSetChoiceSequence(int index, nl.ixvodex.fews.castor.ObsoleteTimeSeriesSetChoiceSequence vObsoleteTimeSeriesSetChoiceSequence)
        throws java.lang.IndexOutOfBoundsException
    {
        //-- check bounds for index
        if ((index < 0) || (index > _obsoleteTimeSeriesSetChoiceSequenceList.size())) {
            throw new IndexOutOfBoundsException();
        }
        _obsoleteTimeSeriesSetChoiceSequenceList.set(index, vObsoleteTimeSeriesSetChoiceSequence);
    }

    /**
     * Replaces the whole list with the array's entries in order. Clearing happens before the array
     * is read, so a null array throws NullPointerException with the old entries already gone.
     */
    public void setObsoleteTimeSeriesSetChoiceSequence(nl.ixvodex.fews.castor.ObsoleteTimeSeriesSetChoiceSequence[] vObsoleteTimeSeriesSetChoiceSequenceArray)
    {
        //-- copy array
        _obsoleteTimeSeriesSetChoiceSequenceList.clear();
        for (int i = 0; i < vObsoleteTimeSeriesSetChoiceSequenceArray.length; i++) {
                _obsoleteTimeSeriesSetChoiceSequenceList.add(vObsoleteTimeSeriesSetChoiceSequenceArray[i]);
        }
    }

    /**
     * Overwrites a Sequence2 position; the list size is unchanged.
     */
    public void setObsoleteTimeSeriesSetChoiceSequence2(int index, nl.ixvodex.fews.castor.ObsoleteTimeSeriesSetChoiceSequence2 vObsoleteTimeSeriesSetChoiceSequence2)
        throws java.lang.IndexOutOfBoundsException
    {
        //-- check bounds for index
        if ((index < 0) || (index > _obsoleteTimeSeriesSetChoiceSequence2List.size())) {
            throw new IndexOutOfBoundsException();
        }
        _obsoleteTimeSeriesSetChoiceSequence2List.set(index, vObsoleteTimeSeriesSetChoiceSequence2);
    }

    /**
     * Replaces the Sequence2 list; a null array leaves it empty and then throws
     * NullPointerException.
     */
    public void setObsoleteTimeSeriesSetChoiceSequence2(nl.ixvodex.fews.castor.ObsoleteTimeSeriesSetChoiceSequence2[] vObsoleteTimeSeriesSetChoiceSequence2Array)
    {
        //-- copy array
        _obsoleteTimeSeriesSetChoiceSequence2List.clear();
        for (int i = 0; i < vObsoleteTimeSeriesSetChoiceSequence2Array.length; i++) {
                _obsoleteTimeSeriesSetChoiceSequence2List.add(vObsoleteTimeSeriesSetChoiceSequence2Array[i]);
        }
    }

    /**
     * Overwrites a Sequence3 position; the list size is unchanged.
     */
    public void setObsoleteTimeSeriesSetChoiceSequence3(int index, nl.ixvodex.fews.castor.ObsoleteTimeSeriesSetChoiceSequence3 vObsoleteTimeSeriesSetChoiceSequence3)
        throws java.lang.IndexOutOfBoundsException
    {
        //-- check bounds for index
        if ((index < 0) || (index > _obsoleteTimeSeriesSetChoiceSequence3List.size())) {
            throw new IndexOutOfBoundsException();
        }
        _obsoleteTimeSeriesSetChoiceSequence3List.set(index, vObsoleteTimeSeriesSetChoiceSequence3);
    }

    /**
     * Replaces the Sequence3 list; a zero-length array simply leaves it empty.
     */
    public void setObsoleteTimeSeriesSetChoiceSequence3(nl.ixvodex.fews.castor.ObsoleteTimeSeriesSetChoiceSequence3[] vObsoleteTimeSeriesSetChoiceSequence3Array)
    {
        //-- copy array
        _obsoleteTimeSeriesSetChoiceSequence3List.clear();
        for (int i = 0; i < vObsoleteTimeSeriesSetChoiceSequence3Array.length; i++) {
                _obsoleteTimeSeriesSetChoiceSequence3List.add(vObsoleteTimeSeriesSetChoiceSequence3Array[i]);
        }
    }

    /**
     * Sets the value of field 'obsoleteTimeSeriesSetChoiceSequence4'.
     * 
     * @param obsoleteTimeSeriesSetChoiceSequence4 the value of
     * field 'obsoleteTimeSeriesSetChoiceSequence4'.
     */
    public void setObsoleteTimeSeriesSetChoiceSequence4(nl.ixvodex.fews.castor.ObsoleteTimeSeriesSetChoiceSequence4 obsoleteTimeSeriesSetChoiceSequence4)
    {
        // Accepts null, which clears the single Sequence4 reference.
        this._obsoleteTimeSeriesSetChoiceSequence4 = obsoleteTimeSeriesSetChoiceSequence4;
    }

    /**
     * Method unmarshalObsoleteTimeSeriesSetChoice.
     * 
     * @param reader
     * @return the unmarshaled nl.ixvodex.fews.castor.ObsoleteTimeSeriesSetChoice
     */
    public static nl.ixvodex.fews.castor.ObsoleteTimeSeriesSetChoice unmarshalObsoleteTimeSeriesSetChoice(java.io.Reader reader)
        throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException
    {
        // Castor builds a new instance of this class and fills it from the XML in reader; the cast
        // matches the class passed in.
        return (nl.ixvodex.fews.castor.ObsoleteTimeSeriesSetChoice) org.exolab.castor.xml.Unmarshaller.unmarshal(nl.ixvodex.fews.castor.ObsoleteTimeSeriesSetChoice.class, reader);
    }

    public void validate()
        throws org.exolab.castor.xml.ValidationException
    {
        // A new Validator on each call, so no validation state carries over between calls.
        org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
        validator.validate(this);
    }

}
