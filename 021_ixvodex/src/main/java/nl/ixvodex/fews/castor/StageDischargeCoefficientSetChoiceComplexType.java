package nl.ixvodex.fews.castor;

/**
 * Class StageDischargeCoefficientSetChoiceComplexType.
 */
public class StageDischargeCoefficientSetChoiceComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    /**
     * Field _powerList.
     */
    private java.util.ArrayList _powerList;

    /**
     * Field _tableList.
     */
    private java.util.ArrayList _tableList;


      //----------------/
     //- Constructors -/
    //----------------/

    public StageDischargeCoefficientSetChoiceComplexType(
    ) {
        // Both lists are created here and never replaced, so accessors can rely on them being
        // non-null.
        super();
        this._powerList = new java.util.ArrayList();
        // The two lists are independent. Nothing in this class stops power and table sets from
        // being held at the same time.
        this._tableList = new java.util.ArrayList();
    }


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * 
     * 
     * @param vPower
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void addPower(
            final nl.ixvodex.fews.castor.StageDischargePowerCoefficientSetComplexType vPower)
    throws java.lang.IndexOutOfBoundsException {
        // Appends to the power list only. Duplicates and null are accepted.
        this._powerList.add(vPower);
    }

    /**
     * 
     * 
     * @param index
     * @param vPower
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void addPower(
            final int index,
            final nl.ixvodex.fews.castor.StageDischargePowerCoefficientSetComplexType vPower)
    throws java.lang.IndexOutOfBoundsException {
        // The index may run from 0 to the current power count, where the count itself appends.
        // ArrayList throws for any other index.
        this._powerList.add(index, vPower);
    }

    /**
     * 
     * 
     * @param vTable
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void addTable(
            final nl.ixvodex.fews.castor.StageDischargeTableCoefficientSetComplexType vTable)
    throws java.lang.IndexOutOfBoundsException {
        // Appends to the table list only. The power list is not affected.
        this._tableList.add(vTable);
    }

    /**
     * 
     * 
     * @param index
     * @param vTable
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void addTable(
            final int index,
            final nl.ixvodex.fews.castor.StageDischargeTableCoefficientSetComplexType vTable)
    throws java.lang.IndexOutOfBoundsException {
        // Same index range as for powers, but measured against the table count.
        this._tableList.add(index, vTable);
    }

    /**
     * Method clearPower.
     */
    public void clearPower(
    ) {
        // Empties the power list only. Tables are untouched.
        this._powerList.clear();
    }

    /**
     * Method clearTable.
     */
    public void clearTable(
    ) {
        // Empties the table list only. Powers are untouched.
        this._tableList.clear();
    }

    /**
     * Method enumeratePower.
     * 
     * @return an Enumeration over all
     * nl.ixvodex.fews.castor.StageDischargePowerCoefficientSetComplexType
     * elements
     */
    public java.util.Enumeration enumeratePower(
    ) {
        // Wraps the live iterator. Changing the power list while enumerating makes the next step
        // throw ConcurrentModificationException.
        return new org.exolab.castor.util.IteratorEnumeration(this._powerList.iterator());
    }

    /**
     * Method enumerateTable.
     * 
     * @return an Enumeration over all
     * nl.ixvodex.fews.castor.StageDischargeTableCoefficientSetComplexType
     * elements
     */
    public java.util.Enumeration enumerateTable(
    ) {
        // The same fail-fast behaviour applies to the table list.
        return new org.exolab.castor.util.IteratorEnumeration(this._tableList.iterator());
    }

    /**
     * Returns the value of field 'Power'.
     * 
     * @param index
     * @return the value of field 'Power'.
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public nl.ixvodex.fews.castor.StageDischargePowerCoefficientSetComplexType getPower(
            final int index)
    throws java.lang.IndexOutOfBoundsException {
        //-- check bounds for index
        if ((index < 0) || (index > this._powerList.size())) {
            throw new IndexOutOfBoundsException();
        }
        
        // The raw list needs a cast. The add and set paths only take the power type, so entries
        // are powers or null.
        return (nl.ixvodex.fews.castor.StageDischargePowerCoefficientSetComplexType) _powerList.get(index);
    }

    /**
     * Returns the value of field 'Power'.
     * 
     * @return the value of field 'Power'.
     */
    public nl.ixvodex.fews.castor.StageDischargePowerCoefficientSetComplexType[] getPower(
    ) {
        final nl.ixvodex.fews.castor.StageDischargePowerCoefficientSetComplexType[] array = new nl.ixvodex.fews.castor.StageDischargePowerCoefficientSetComplexType[0];
        // The zero-length array makes toArray allocate a fresh, correctly typed array. Edits to
        // that array do not reach the list.
        return (nl.ixvodex.fews.castor.StageDischargePowerCoefficientSetComplexType[]) this._powerList.toArray(array);
    }

    /**
     * Method getPowerCount.
     * 
     * @return the size of this collection
     */
    public int getPowerCount(
    ) {
        // Returns 0 when no power sets are held, in which case getPower() returns an empty array.
        return this._powerList.size();
    }

    /**
     * Returns the value of field 'Table'.
     * 
     * @param index
     * @return the value of field 'Table'.
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public nl.ixvodex.fews.castor.StageDischargeTableCoefficientSetComplexType getTable(
            final int index)
    throws java.lang.IndexOutOfBoundsException {
        //-- check bounds for index
        if ((index < 0) || (index > this._tableList.size())) {
            throw new IndexOutOfBoundsException();
        }
        
        // The cast relies on the table list only ever receiving the table type.
        return (nl.ixvodex.fews.castor.StageDischargeTableCoefficientSetComplexType) _tableList.get(index);
    }

    /**
     * Returns the value of field 'Table'.
     * 
     * @return the value of field 'Table'.
     */
    public nl.ixvodex.fews.castor.StageDischargeTableCoefficientSetComplexType[] getTable(
    ) {
        final nl.ixvodex.fews.castor.StageDischargeTableCoefficientSetComplexType[] array = new nl.ixvodex.fews.castor.StageDischargeTableCoefficientSetComplexType[0];
        // Returns a fresh array, so the caller cannot change the list through it.
        return (nl.ixvodex.fews.castor.StageDischargeTableCoefficientSetComplexType[]) this._tableList.toArray(array);
    }

    /**
     * Method getTableCount.
     * 
     * @return the size of this collection
     */
    public int getTableCount(
    ) {
        return this._tableList.size();
    }

    /**
     * Method isValid.
     * 
     * @return true if this object is valid according to the schema
     */
    public boolean isValid(
    ) {
        try {
            // Only ValidationException becomes false. Other exceptions still escape.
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
    public void marshal(
            final java.io.Writer out)
    throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        // Castor walks the fields that the descriptor for this class reports, so both lists are
        // written in their stored order.
        org.exolab.castor.xml.Marshaller.marshal(this, out);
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
    public void marshal(
            final org.xml.sax.ContentHandler handler)
    throws java.io.IOException, org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        org.exolab.castor.xml.Marshaller.marshal(this, handler);
    }

    /**
     * Method removePower.
     * 
     * @param vPower
     * @return true if the object was removed from the collection.
     */
    public boolean removePower(
            final nl.ixvodex.fews.castor.StageDischargePowerCoefficientSetComplexType vPower) {
        // Removes only the first equal entry, so later duplicates stay. Returns false if nothing
        // matched.
        final boolean removed = _powerList.remove(vPower);
        return removed;
    }

    /**
     * Method removeTable.
     * 
     * @param vTable
     * @return true if the object was removed from the collection.
     */
    public boolean removeTable(
            final nl.ixvodex.fews.castor.StageDischargeTableCoefficientSetComplexType vTable) {
        // The same first-match rule applies, limited to the table list.
        final boolean removed = _tableList.remove(vTable);
        return removed;
    }

    /**
     * 
     * 
     * @param index
     * @param vPower
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void setPower(
            final int index,
            final nl.ixvodex.fews.castor.StageDischargePowerCoefficientSetComplexType vPower)
    throws java.lang.IndexOutOfBoundsException {
        //-- check bounds for index
        if ((index < 0) || (index > this._powerList.size())) {
            throw new IndexOutOfBoundsException();
        }
        // Replaces in place, so the count does not change.
        this._powerList.set(index, vPower);
    }

    /**
     * 
     * 
     * @param powerArray
     */
    public void setPower(
            final nl.ixvodex.fews.castor.StageDischargePowerCoefficientSetComplexType[] powerArray) {
        //-- copy array
        _powerList.clear();
        
        // The list is cleared before copying, so the array fully replaces the power list. A null
        // array throws only after the clear. Null elements are copied as they are.
        for (int i = 0; i < powerArray.length; i++) {
                this._powerList.add(powerArray[i]);
        }
    }

    /**
     * 
     * 
     * @param index
     * @param vTable
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void setTable(
            final int index,
            final nl.ixvodex.fews.castor.StageDischargeTableCoefficientSetComplexType vTable)
    throws java.lang.IndexOutOfBoundsException {
        //-- check bounds for index
        if ((index < 0) || (index > this._tableList.size())) {
            throw new IndexOutOfBoundsException();
        }
        // Replaces in place, so the table count does not change.
        this._tableList.set(index, vTable);
    }

    /**
     * 
     * 
     * @param tableArray
     */
    public void setTable(
            final nl.ixvodex.fews.castor.StageDischargeTableCoefficientSetComplexType[] tableArray) {
        //-- copy array
        _tableList.clear();
        
        // Clear-then-copy as for powers. The power list is not affected.
        for (int i = 0; i < tableArray.length; i++) {
                this._tableList.add(tableArray[i]);
        }
    }

    /**
     * Method unmarshalStageDischargeCoefficientSetChoiceComplexType.
     * 
     * @param reader
     * @throws org.exolab.castor.xml.MarshalException if object is
     * null or if any SAXException is thrown during marshaling
     * @throws org.exolab.castor.xml.ValidationException if this
     * object is an invalid instance according to the schema
     * @return the unmarshaled
     * nl.ixvodex.fews.castor.StageDischargeCoefficientSetChoiceComplexType
     */
    public static nl.ixvodex.fews.castor.StageDischargeCoefficientSetChoiceComplexType unmarshalStageDischargeCoefficientSetChoiceComplexType(
            final java.io.Reader reader)
    throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        // The unmarshaller is asked for this class, so the cast matches.
        return (nl.ixvodex.fews.castor.StageDischargeCoefficientSetChoiceComplexType) org.exolab.castor.xml.Unmarshaller.unmarshal(nl.ixvodex.fews.castor.StageDischargeCoefficientSetChoiceComplexType.class, reader);
    }

    /**
     * 
     * 
     * @throws org.exolab.castor.xml.ValidationException if this
     * object is an invalid instance according to the schema
     */
    public void validate(
    )
    throws org.exolab.castor.xml.ValidationException {
        // A new Validator is made on each call, and it checks this object against its descriptor.
        final org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
        validator.validate(this);
    }

}
