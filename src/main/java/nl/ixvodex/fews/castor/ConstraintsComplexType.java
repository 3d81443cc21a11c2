package nl.ixvodex.fews.castor;

import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.Unmarshaller;

/**
 * Class ConstraintsComplexType.
 */
@SuppressWarnings("serial")
public class ConstraintsComplexType implements java.io.Serializable {
	

      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    /**
     * Internal choice value storage
     */
    private java.util.ArrayList _constraintChoiceList = new java.util.ArrayList();


      //----------------/
     //- Constructors -/
    //----------------/

    public ConstraintsComplexType() {
        super();
    }


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * 
     * @param vConstraintChoice
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void addConstraintChoice(final nl.ixvodex.fews.castor.ConstraintChoice vConstraintChoice)
    throws java.lang.IndexOutOfBoundsException {
        // Appends at the end. The list grows as needed, so this add never throws the declared
        // IndexOutOfBoundsException.
        this._constraintChoiceList.add(vConstraintChoice);
    }

    /**
     * 
     * @param index
     * @param vConstraintChoice
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void addConstraintChoice(final int index, final nl.ixvodex.fews.castor.ConstraintChoice vConstraintChoice)
    throws java.lang.IndexOutOfBoundsException {
        // Inserts before the entry now at index and shifts later entries up. An index equal to the
        // count appends; ArrayList throws for an index below zero or above the count.
        this._constraintChoiceList.add(index, vConstraintChoice);
    }

    /**
     * Method clearConstraintChoice
     */
    public void clearConstraintChoice()
    {
        this._constraintChoiceList.clear();
    }

    /**
     * Method enumerateConstraintChoice.
     * 
     * @return an Enumeration over all
     * nl.ixvodex.fews.castor.ConstraintChoice elements
     */
    public java.util.Enumeration enumerateConstraintChoice()
    {
        // The enumeration walks the live list, so the list must not be changed while it is in use
        // or the underlying iterator fails.
        return new org.exolab.castor.util.IteratorEnumeration(this._constraintChoiceList.iterator());
    }

    /**
     * Method getConstraintChoice.
     * 
     * @param index
     * @return the value of the
     * nl.ixvodex.fews.castor.ConstraintChoice at the given index
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public nl.ixvodex.fews.castor.ConstraintChoice getConstraintChoice(final int index)
    throws java.lang.IndexOutOfBoundsException
    {
        if ((index < 0) || (index > this._constraintChoiceList.size())) {
            throw new IndexOutOfBoundsException();
        }

        return (nl.ixvodex.fews.castor.ConstraintChoice) _constraintChoiceList.get(index);
    }

    /**
     * Method getConstraintChoice.Returns the contents of the
     * collection in an Array.
     * 
     * @return this collection as an Array
     */
    public nl.ixvodex.fews.castor.ConstraintChoice[] getConstraintChoice()
    {
        // The array is new, so replacing its slots leaves the list untouched, but the
        // ConstraintChoice objects in it are the same ones the list holds.
        int size = this._constraintChoiceList.size();
        nl.ixvodex.fews.castor.ConstraintChoice[] mArray = new nl.ixvodex.fews.castor.ConstraintChoice[size];
        for (int index = 0; index < size; index++) {
            mArray[index] = (nl.ixvodex.fews.castor.ConstraintChoice) _constraintChoiceList.get(index);
        }
        return mArray;
    }

    /**
     * Method getConstraintChoiceCount.
     * 
     * @return the size of this collection
     */
    public int getConstraintChoiceCount()
    {
        return this._constraintChoiceList.size();
    }

    /**
     * Method isValid.
     * 
     * @return true if this object is valid according to the
     * schema
     */
    public boolean isValid()
    {
        // Only ValidationException becomes false; any other runtime exception from validation
        // still propagates.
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
     * @param vConstraintChoice
     * @return true if the object was removed from the collection.
     */
    public boolean removeConstraintChoice(final nl.ixvodex.fews.castor.ConstraintChoice vConstraintChoice)
    {
        // Removes only the first entry equal to the argument; later duplicates stay in the list.
        boolean removed = _constraintChoiceList.remove(vConstraintChoice);
        return removed;
    }

    /**
     * 
     * @param index
     * @param vConstraintChoice
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void setConstraintChoice(final int index, final nl.ixvodex.fews.castor.ConstraintChoice vConstraintChoice)
    throws java.lang.IndexOutOfBoundsException {
        // check bounds for index
        if ((index < 0) || (index > this._constraintChoiceList.size())) {
            throw new IndexOutOfBoundsException();
        }
        // Replaces in place, so the count stays the same.
        this._constraintChoiceList.set(index, vConstraintChoice);
    }

    /**
     * 
     * @param vConstraintChoiceArray
     */
    public void setConstraintChoice(final nl.ixvodex.fews.castor.ConstraintChoice[] vConstraintChoiceArray)
    {
        //-- copy array
        _constraintChoiceList.clear();

        // The list is cleared before the copy, so the array replaces the contents rather than
        // adding to them. An empty array leaves the list empty.
        for (int i = 0; i < vConstraintChoiceArray.length; i++) {
                this._constraintChoiceList.add(vConstraintChoiceArray[i]);
        }
    }

    /**
     * Method unmarshalConstraintsComplexType
     * 
     * @param reader
     * @throws org.exolab.castor.xml.MarshalException if object is
     * null or if any SAXException is thrown during marshaling
     * @throws org.exolab.castor.xml.ValidationException if this
     * object is an invalid instance according to the schema
     * @return the unmarshaled
     * nl.ixvodex.fews.castor.ConstraintsComplexType
     */
    public static nl.ixvodex.fews.castor.ConstraintsComplexType unmarshalConstraintsComplexType(final java.io.Reader reader)
    throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException
    {
        // Castor builds the instance from its class descriptor. The cast holds because this class
        // is the one requested.
        return (nl.ixvodex.fews.castor.ConstraintsComplexType) Unmarshaller.unmarshal(nl.ixvodex.fews.castor.ConstraintsComplexType.class, reader);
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
        // A fresh Validator on each call checks this object against the rules in its class
        // descriptor, such as required fields and occurrence counts.
        org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
        validator.validate(this);
    }

}
