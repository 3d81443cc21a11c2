package nl.ixvodex.fews.castor;

/**
 * Class StageDischargeCoefficientSetChoiceComplexType.
 */
@SuppressWarnings("all")
public class StageDischargeCoefficientSetChoiceComplexType implements java.io.Serializable {

    /**
     * Both lists are created in the constructor and never reassigned; the array setters clear and
     * refill them. So they are never null, only empty.
     */
    private java.util.List<nl.ixvodex.fews.castor.StageDischargePowerCoefficientSetComplexType> _powerList;
    private java.util.List<nl.ixvodex.fews.castor.StageDischargeTableCoefficientSetComplexType> _tableList;


      //----------------/
     //- Constructors -/
    //----------------/

    public StageDischargeCoefficientSetChoiceComplexType() {
        super();
        this._powerList = new java.util.ArrayList<nl.ixvodex.fews.castor.StageDischargePowerCoefficientSetComplexType>();
        this._tableList = new java.util.ArrayList<nl.ixvodex.fews.castor.StageDischargeTableCoefficientSetComplexType>();
    }


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Appends a power coefficient set.
     *
     * @param vPower
     */
    public void addPower(
            final nl.ixvodex.fews.castor.StageDischargePowerCoefficientSetComplexType vPower)
            throws java.lang.IndexOutOfBoundsException {
        // The element is appended to the end. Null and duplicate entries are accepted.
        this._powerList.add(vPower);
    }

    /**
     * Inserts a power coefficient set at the given index.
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
        // Valid indexes run from 0 to size. Later elements shift up by one. With 2 elements, index
        // 2 appends and index 0 puts the new set first.
        this._powerList.add(index, vPower);
    }

    /**
     * Appends a table coefficient set.
     *
     * @param vTable
     */
    public void addTable(
            final nl.ixvodex.fews.castor.StageDischargeTableCoefficientSetComplexType vTable)
            throws java.lang.IndexOutOfBoundsException {
        this._tableList.add(vTable);
    }

    /**
     * Inserts a table coefficient set at the given index.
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
        this._tableList.add(index, vTable);
    }

    /**
     * Method clearPower.
     */
    public void clearPower(
    ) {
        this._powerList.clear();
    }

    /**
     * Method clearTable.
     */
    public void clearTable(
    ) {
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
        // The enumeration reads the live list. Adding or removing sets while it is in use makes
        // the list's iterator throw ConcurrentModificationException.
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
        return new org.exolab.castor.util.IteratorEnumeration(this._tableList.iterator());
    }

    /**
     * Returns the power coefficient set at the given index.
     *
     * @param index
     * @return the value of the
     * nl.ixvodex.fews.castor.StageDischargePowerCoefficientSetComplexType
     * at the given index
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public nl.ixvodex.fews.castor.StageDischargePowerCoefficientSetComplexType getPower(
            final int index)
            throws java.lang.IndexOutOfBoundsException {
        // check bounds for index
        if (index < 0 || index > this._powerList.size()) {
            throw new IndexOutOfBoundsException();
        }

        // The stored object is returned, not a copy.
        return _powerList.get(index);
    }

    /**
     * Method getPower. Returns the contents of the collection in
     * an Array.
     *
     * @return this collection as an Array
     */
    public nl.ixvodex.fews.castor.StageDischargePowerCoefficientSetComplexType[] getPower(
    ) {
        nl.ixvodex.fews.castor.StageDischargePowerCoefficientSetComplexType[] array = new nl.ixvodex.fews.castor.StageDischargePowerCoefficientSetComplexType[0];
        // The zero-length array lets toArray allocate one of exact size. The array is new, but its
        // elements are the stored objects.
        return this._powerList.toArray(array);
    }

    /**
     * Method getPowerCount.
     *
     * @return the size of this collection
     */
    public int getPowerCount(
    ) {
        return this._powerList.size();
    }

    /**
     * Returns the table coefficient set at the given index.
     *
     * @param index
     * @return the value of the
     * nl.ixvodex.fews.castor.StageDischargeTableCoefficientSetComplexType
     * at the given index
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public nl.ixvodex.fews.castor.StageDischargeTableCoefficientSetComplexType getTable(
            final int index)
            throws java.lang.IndexOutOfBoundsException {
        // check bounds for index
        if (index < 0 || index > this._tableList.size()) {
            throw new IndexOutOfBoundsException();
        }

        return _tableList.get(index);
    }

    /**
     * Method getTable. Returns the contents of the collection in
     * an Array.
     *
     * @return this collection as an Array
     */
    public nl.ixvodex.fews.castor.StageDischargeTableCoefficientSetComplexType[] getTable(
    ) {
        nl.ixvodex.fews.castor.StageDischargeTableCoefficientSetComplexType[] array = new nl.ixvodex.fews.castor.StageDischargeTableCoefficientSetComplexType[0];
        return this._tableList.toArray(array);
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
     * @return boolean
     */
    public boolean isValid(
    ) {
        try {
            validate();
        } catch (org.exolab.castor.xml.ValidationException vex) {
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
    public void marshal(
            final java.io.Writer out)
            throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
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
    public void marshal(
            final org.xml.sax.ContentHandler handler)
            throws java.io.IOException, org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        org.exolab.castor.xml.Marshaller.marshal(this, handler);
    }

    /**
     * Removes the given power coefficient set.
     *
     * @param vPower
     * @return true if the object was removed from the collection.
     */
    public boolean removePower(
            final nl.ixvodex.fews.castor.StageDischargePowerCoefficientSetComplexType vPower) {
        // Only the first element equal to vPower is removed. The result is false if none matches,
        // and the list is then left unchanged.
        boolean removed = _powerList.remove(vPower);
        return removed;
    }

    /**
     * Removes the given table coefficient set.
     *
     * @param vTable
     * @return true if the object was removed from the collection.
     */
    public boolean removeTable(
            final nl.ixvodex.fews.castor.StageDischargeTableCoefficientSetComplexType vTable) {
        boolean removed = _tableList.remove(vTable);
        return removed;
    }

    /**
     * Replaces the power coefficient set at the given index.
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
        // check bounds for index
        if (index < 0 || index > this._powerList.size()) {
            throw new IndexOutOfBoundsException();
        }
        // The element is replaced in place. Other elements keep their positions and the count does
        // not change.
        this._powerList.set(index, vPower);
    }

    /**
     * Replaces all power coefficient sets with the given ones.
     *
     * @param powerArray
     */
    public void setPower(
            final nl.ixvodex.fews.castor.StageDischargePowerCoefficientSetComplexType[] powerArray) {
        //-- copy array
        _powerList.clear();

        // The list is emptied before this loop. A null array therefore throws NullPointerException
        // with the old sets already gone. Null entries are copied as they are.
        for (int i = 0; i < powerArray.length; i++) {
            this._powerList.add(powerArray[i]);
        }
    }

    /**
     * Replaces the table coefficient set at the given index.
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
        // check bounds for index
        if (index < 0 || index > this._tableList.size()) {
            throw new IndexOutOfBoundsException();
        }
        // The element is replaced in place. Other elements keep their positions and the count does
        // not change.
        this._tableList.set(index, vTable);
    }

    /**
     * Replaces all table coefficient sets with the given ones.
     *
     * @param tableArray
     */
    public void setTable(
            final nl.ixvodex.fews.castor.StageDischargeTableCoefficientSetComplexType[] tableArray) {
        //-- copy array
        _tableList.clear();

        // The list is emptied first, so a null array leaves it empty and then throws
        // NullPointerException.
        for (int i = 0; i < tableArray.length; i++) {
            this._tableList.add(tableArray[i]);
        }
    }

    /**
     * Method unmarshalStageDischargeCoefficientSetChoiceComplexType.
     *
     * @param reader
     * @return the unmarshaled
     * nl.ixvodex.fews.castor.StageDischargeCoefficientSetChoiceComplexType
     * @throws org.exolab.castor.xml.MarshalException if object is
     * null or if any SAXException is thrown during marshaling
     * @throws org.exolab.castor.xml.ValidationException if this
     * object is an invalid instance according to the schema
     */
    public static nl.ixvodex.fews.castor.StageDischargeCoefficientSetChoiceComplexType unmarshalStageDischargeCoefficientSetChoiceComplexType(
            final java.io.Reader reader)
            throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        return (nl.ixvodex.fews.castor.StageDischargeCoefficientSetChoiceComplexType) org.exolab.castor.xml.Unmarshaller.unmarshal(nl.ixvodex.fews.castor.StageDischargeCoefficientSetChoiceComplexType.class, reader);
    }

    /**
     * Method validate.
     *
     * @throws org.exolab.castor.xml.ValidationException if this
     * object is an invalid instance according to the schema
     */
    public void validate(
    )
            throws org.exolab.castor.xml.ValidationException {
        org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
        // A new Validator is created on each call, so nothing is kept between calls.
        validator.validate(this);
    }


}
