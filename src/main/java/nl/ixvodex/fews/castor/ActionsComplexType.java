package nl.ixvodex.fews.castor;

/**
 * Class ActionsComplexType.
 */
public class ActionsComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private java.util.ArrayList _actionList;


      //----------------/
     //- Constructors -/
    //----------------/

    public ActionsComplexType() {
        super();
        // The list is created once and never reassigned, so getActionCount and getAction() never
        // see null.
        this._actionList = new java.util.ArrayList();
    } //-- nl.ixvodex.fews.castor.ActionsComplexType()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Method addAction.
     * 
     * @param vAction
     */
    public void addAction(
            final nl.ixvodex.fews.castor.ActionComplexType vAction)
    throws java.lang.IndexOutOfBoundsException {
        // Appends at the end; null is accepted and counted.
        this._actionList.add(vAction);
    }

    /**
     * Method addAction.
     * 
     * @param index
     * @param vAction
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void addAction(
            final int index,
            final nl.ixvodex.fews.castor.ActionComplexType vAction)
    throws java.lang.IndexOutOfBoundsException {
        // index may equal the current size, which appends; any other out-of-range index makes
        // ArrayList throw.
        this._actionList.add(index, vAction);
    }

    /**
     * Method clearAction.
     */
    public void clearAction(
    ) {
        this._actionList.clear();
    }

    /**
     * Method enumerateAction.
     * 
     * @return an Enumeration over all
     * nl.ixvodex.fews.castor.ActionComplexType elements
     */
    public java.util.Enumeration enumerateAction(
    ) {
        // Backed by the live list, so changing it during enumeration makes the next step throw
        // ConcurrentModificationException.
        return new org.exolab.castor.util.IteratorEnumeration(this._actionList.iterator());
    }

    /**
     * Method getAction.
     * 
     * @param index
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     * @return the value of the
     * nl.ixvodex.fews.castor.ActionComplexType at the given index
     */
    public nl.ixvodex.fews.castor.ActionComplexType getAction(
            final int index)
    throws java.lang.IndexOutOfBoundsException {
        // check bounds for index
        if (index < 0 || index > this._actionList.size()) {
            throw new IndexOutOfBoundsException();
        }

        return (nl.ixvodex.fews.castor.ActionComplexType) _actionList.get(index);
    }

    /**
     * Method getAction.Returns the contents of the collection in
     * an Array.
     * 
     * @return this collection as an Array
     */
    public nl.ixvodex.fews.castor.ActionComplexType[] getAction(
    ) {
        // Copies into a new array, so changes to the array do not reach the list, but elements are
        // shared references.
        int size = this._actionList.size();
        nl.ixvodex.fews.castor.ActionComplexType[] mArray = new nl.ixvodex.fews.castor.ActionComplexType[size];
        for (int index = 0; index < size; index++) {
            mArray[index] = (nl.ixvodex.fews.castor.ActionComplexType) _actionList.get(index);
        }
        return mArray;
    }

    /**
     * Method getActionCount.
     * 
     * @return the size of this collection
     */
    public int getActionCount(
    ) {
        return this._actionList.size();
    }

    /**
     * Method isValid.
     * 
     * @return true if this object is valid according to the schema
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
     */
    public void marshal(
            final org.xml.sax.ContentHandler handler)
    throws java.io.IOException, org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        org.exolab.castor.xml.Marshaller.marshal(this, handler);
    }

    /**
     * Method removeAction.
     * 
     * @param vAction
     * @return true if the object was removed from the collection.
     */
    public boolean removeAction(
            final nl.ixvodex.fews.castor.ActionComplexType vAction) {
        // Only the first element equal by equals() is removed, and false is returned when none
        // matches.
        boolean removed = _actionList.remove(vAction);
        return removed;
    }

    /**
     * Method setAction.
     * 
     * @param index
     * @param vAction
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void setAction(
            final int index,
            final nl.ixvodex.fews.castor.ActionComplexType vAction)
    throws java.lang.IndexOutOfBoundsException {
        // check bounds for index
        if (index < 0 || index > this._actionList.size()) {
            throw new IndexOutOfBoundsException();
        }
        // Replaces in place, and the list size is unchanged.
        this._actionList.set(index, vAction);
    }

    /**
     * Method setAction.
     * 
     * @param actionArray
     */
    public void setAction(
            final nl.ixvodex.fews.castor.ActionComplexType[] actionArray) {
        //-- copy array
        _actionList.clear();

        // The list was already cleared, so a null array ends with an empty list and a
        // NullPointerException; elements are added in array order.
        for (int i = 0; i < actionArray.length; i++) {
            this._actionList.add(actionArray[i]);
        }
    }

    /**
     * Method unmarshalActionsComplexType.
     * 
     * @param reader
     * @return the unmarshaled ActionsComplexType
     */
    public static nl.ixvodex.fews.castor.ActionsComplexType unmarshalActionsComplexType(
            final java.io.Reader reader)
    throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        return (nl.ixvodex.fews.castor.ActionsComplexType) org.exolab.castor.xml.Unmarshaller.unmarshal(nl.ixvodex.fews.castor.ActionsComplexType.class, reader);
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
        // A fresh Validator each call, with no state kept between calls.
        org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
        validator.validate(this);
    }

}
