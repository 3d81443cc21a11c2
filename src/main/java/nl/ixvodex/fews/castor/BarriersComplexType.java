package nl.ixvodex.fews.castor;

import java.util.ArrayList;

/**
 * Class BarriersComplexType.
 */
public class BarriersComplexType implements java.io.Serializable {


      //----------------/
     //- Constructors -/
    //----------------/

    public BarriersComplexType() {
        super();
        // The variable and barrier lists are independent. Adding, removing or clearing in one
        // never touches the other.
        this._variableList = new ArrayList();
        this._barrierList = new ArrayList();
    } //-- nl.ixvodex.fews.castor.BarriersComplexType()


      //-----------/
     //- Methods -/
    //-----------/

    public void addBarrier(
            final nl.ixvodex.fews.castor.BarrierComplexType vBarrier)
    throws java.lang.IndexOutOfBoundsException {
        // Appends a barrier at the end. Null and duplicate entries are accepted.
        this._barrierList.add(vBarrier);
    } //-- void addBarrier(nl.ixvodex.fews.castor.BarrierComplexType) 

    /**
     * 
     * 
     * @param index
     * @param vBarrier
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void addBarrier(
            final int index,
            final nl.ixvodex.fews.castor.BarrierComplexType vBarrier)
    throws java.lang.IndexOutOfBoundsException {
        // ArrayList requires 0 <= index <= size. An index equal to the size appends, and later
        // barriers shift one place right.
        this._barrierList.add(index, vBarrier);
    } //-- void addBarrier(int, nl.ixvodex.fews.castor.BarrierComplexType) 

    public void addVariable(
            final nl.ixvodex.fews.castor.DecisionVariableDefinitionComplexType vVariable)
    throws java.lang.IndexOutOfBoundsException {
        // Appends a variable definition at the end. Null and duplicate entries are accepted.
        this._variableList.add(vVariable);
    } //-- void addVariable(nl.ixvodex.fews.castor.DecisionVariableDefinitionComplexType) 

    /**
     * 
     * 
     * @param index
     * @param vVariable
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void addVariable(
            final int index,
            final nl.ixvodex.fews.castor.DecisionVariableDefinitionComplexType vVariable)
    throws java.lang.IndexOutOfBoundsException {
        // ArrayList requires 0 <= index <= size. An index equal to the size appends, and later
        // variables shift one place right.
        this._variableList.add(index, vVariable);
    } //-- void addVariable(int, nl.ixvodex.fews.castor.DecisionVariableDefinitionComplexType) 

    /**
     * Method clearBarrier.
     */
    public void clearBarrier(
    ) {
        // Clears only the barriers. The variable definitions remain.
        this._barrierList.clear();
    } //-- void clearBarrier() 

    /**
     * Method clearVariable.
     */
    public void clearVariable(
    ) {
        // Clears only the variable definitions. The barriers remain.
        this._variableList.clear();
    } //-- void clearVariable() 

    /**
     * Method enumerateBarrier.
     * 
     * @return an Enumeration over all
     * nl.ixvodex.fews.castor.BarrierComplexType elements
     */
    public java.util.Enumeration enumerateBarrier(
    ) {
        // Backed by the live barrier list's iterator, not by a snapshot.
        return new org.exolab.castor.util.IteratorEnumeration(this._barrierList.iterator());
    } //-- java.util.Enumeration enumerateBarrier() 

    /**
     * Method enumerateVariable.
     * 
     * @return an Enumeration over all
     * nl.ixvodex.fews.castor.DecisionVariableDefinitionComplexType
     * elements
     */
    public java.util.Enumeration enumerateVariable(
    ) {
        // Backed by the live variable list's iterator, not by a snapshot.
        return new org.exolab.castor.util.IteratorEnumeration(this._variableList.iterator());
    } //-- java.util.Enumeration enumerateVariable() 

    /**
     * 
     * 
     * @param index
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     * @return the value of the
     * nl.ixvodex.fews.castor.BarrierComplexType at the given
     * index
     */
    public nl.ixvodex.fews.castor.BarrierComplexType getBarrier(
            final int index)
    throws java.lang.IndexOutOfBoundsException {
        //-- check bounds for index
        if (index < 0 || index > this._barrierList.size()) {
            throw new IndexOutOfBoundsException();
        }

        // Every barrier adder and setter takes a BarrierComplexType, and this cast relies on that.
        return (nl.ixvodex.fews.castor.BarrierComplexType) _barrierList.get(index);
    } //-- nl.ixvodex.fews.castor.BarrierComplexType getBarrier(int) 

    /**
     * Method getBarrier.Returns the contents of the collection in
     * an Array.
     * 
     * @return this collection as an Array
     */
    public nl.ixvodex.fews.castor.BarrierComplexType[] getBarrier(
    ) {
        // Returns a new array each time. Reordering its slots does not reorder the list, but the
        // barrier objects are shared.
        int size = this._barrierList.size();
        nl.ixvodex.fews.castor.BarrierComplexType[] mArray = new nl.ixvodex.fews.castor.BarrierComplexType[size];
        for (int index = 0; index < size; index++) {
            mArray[index] = (nl.ixvodex.fews.castor.BarrierComplexType) _barrierList.get(index);
        }
        return mArray;
    } //-- nl.ixvodex.fews.castor.BarrierComplexType[] getBarrier() 

    /**
     * Method getBarrierCount.
     * 
     * @return the size of this collection
     */
    public int getBarrierCount(
    ) {
        return this._barrierList.size();
    } //-- int getBarrierCount() 

    /**
     * 
     * 
     * @param index
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     * @return the value of the
     * nl.ixvodex.fews.castor.DecisionVariableDefinitionComplexType
     * at the given index
     */
    public nl.ixvodex.fews.castor.DecisionVariableDefinitionComplexType getVariable(
            final int index)
    throws java.lang.IndexOutOfBoundsException {
        //-- check bounds for index
        if (index < 0 || index > this._variableList.size()) {
            throw new IndexOutOfBoundsException();
        }

        // Every variable adder and setter takes a DecisionVariableDefinitionComplexType, and this
        // cast relies on that.
        return (nl.ixvodex.fews.castor.DecisionVariableDefinitionComplexType) _variableList.get(index);
    } //-- nl.ixvodex.fews.castor.DecisionVariableDefinitionComplexType getVariable(int) 

    /**
     * Method getVariable.Returns the contents of the collection
     * in an Array.
     * 
     * @return this collection as an Array
     */
    public nl.ixvodex.fews.castor.DecisionVariableDefinitionComplexType[] getVariable(
    ) {
        // Returns a new array each time. The variable definition objects inside it are the same
        // ones the list holds.
        int size = this._variableList.size();
        nl.ixvodex.fews.castor.DecisionVariableDefinitionComplexType[] mArray = new nl.ixvodex.fews.castor.DecisionVariableDefinitionComplexType[size];
        for (int index = 0; index < size; index++) {
            mArray[index] = (nl.ixvodex.fews.castor.DecisionVariableDefinitionComplexType) _variableList.get(index);
        }
        return mArray;
    } //-- nl.ixvodex.fews.castor.DecisionVariableDefinitionComplexType[] getVariable() 

    /**
     * Method getVariableCount.
     * 
     * @return the size of this collection
     */
    public int getVariableCount(
    ) {
        return this._variableList.size();
    } //-- int getVariableCount() 

    /**
     * Method isValid.
     * 
     * @return true if this object is valid according to the schema
     */
    public boolean isValid(
    ) {
        try {
            // A ValidationException becomes false. Other exceptions escape to the caller.
            validate();
        } catch (org.exolab.castor.xml.ValidationException vex) {
            return false;
        }
        return true;
    } //-- boolean isValid() 

    /**
     * Method marshal.
     * 
     * @param out
     */
    public void marshal(
            final java.io.Writer out)
    throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        org.exolab.castor.xml.Marshaller.marshal(this, out);
    } //-- void marshal(java.io.Writer) 

    /**
     * Method marshal.
     * 
     * @param handler
     */
    public void marshal(
            final org.xml.sax.ContentHandler handler)
    throws java.io.IOException, org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        org.exolab.castor.xml.Marshaller.marshal(this, handler);
    } //-- void marshal(org.xml.sax.ContentHandler) 

    /**
     * Method removeBarrier.
     * 
     * @param vBarrier
     * @return true if the object was removed from the collection.
     */
    public boolean removeBarrier(
            final nl.ixvodex.fews.castor.BarrierComplexType vBarrier) {
        // Removes only the first barrier equal to the argument. Returns false if none matched.
        boolean removed = _barrierList.remove(vBarrier);
        return removed;
    } //-- boolean removeBarrier(nl.ixvodex.fews.castor.BarrierComplexType) 

    /**
     * Method removeVariable.
     * 
     * @param vVariable
     * @return true if the object was removed from the collection.
     */
    public boolean removeVariable(
            final nl.ixvodex.fews.castor.DecisionVariableDefinitionComplexType vVariable) {
        // Removes only the first variable definition equal to the argument. Returns false if none
        // matched.
        boolean removed = _variableList.remove(vVariable);
        return removed;
    } //-- boolean removeVariable(nl.ixvodex.fews.castor.DecisionVariableDefinitionComplexType) 

    /**
     * 
     * 
     * @param index
     * @param vBarrier
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void setBarrier(
            final int index,
            final nl.ixvodex.fews.castor.BarrierComplexType vBarrier)
    throws java.lang.IndexOutOfBoundsException {
        //-- check bounds for index
        if (index < 0 || index > this._barrierList.size()) {
            throw new IndexOutOfBoundsException();
        }

        // Overwrites one barrier and leaves the count unchanged.
        this._barrierList.set(index, vBarrier);
    } //-- void setBarrier(int, nl.ixvodex.fews.castor.BarrierComplexType) 

    public void setBarrier(
            final nl.ixvodex.fews.castor.BarrierComplexType[] barrierArray) {
        //-- copy array
        _barrierList.clear();

        // Replaces the whole barrier list with the array's contents in order. A null array throws
        // only after the old barriers are gone.
        for (int i = 0; i < barrierArray.length; i++) {
            this._barrierList.add(barrierArray[i]);
        }
    } //-- void setBarrier(nl.ixvodex.fews.castor.BarrierComplexType[]) 

    /**
     * 
     * 
     * @param index
     * @param vVariable
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void setVariable(
            final int index,
            final nl.ixvodex.fews.castor.DecisionVariableDefinitionComplexType vVariable)
    throws java.lang.IndexOutOfBoundsException {
        //-- check bounds for index
        if (index < 0 || index > this._variableList.size()) {
            throw new IndexOutOfBoundsException();
        }

        this._variableList.set(index, vVariable);
    } //-- void setVariable(int, nl.ixvodex.fews.castor.DecisionVariableDefinitionComplexType) 

    public void setVariable(
            final nl.ixvodex.fews.castor.DecisionVariableDefinitionComplexType[] variableArray) {
        //-- copy array
        _variableList.clear();

        // Replaces the whole variable list with the array's contents in order. A null array throws
        // only after the old variables are gone.
        for (int i = 0; i < variableArray.length; i++) {
            this._variableList.add(variableArray[i]);
        }
    } //-- void setVariable(nl.ixvodex.fews.castor.DecisionVariableDefinitionComplexType[]) 

    /**
     * Method unmarshalBarriersComplexType.
     * 
     * @param reader
     * @return the unmarshaled nl.ixvodex.fews.castor.BarriersComplexType
     */
    public static nl.ixvodex.fews.castor.BarriersComplexType unmarshalBarriersComplexType(
            final java.io.Reader reader)
    throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        // Static reader entry point. Malformed input gives MarshalException and schema violations
        // give ValidationException.
        return (nl.ixvodex.fews.castor.BarriersComplexType) org.exolab.castor.xml.Unmarshaller.unmarshal(nl.ixvodex.fews.castor.BarriersComplexType.class, reader);
    } //-- nl.ixvodex.fews.castor.BarriersComplexType unmarshalBarriersComplexType(java.io.Reader) 

    /**
     * 
     * 
     * @throws org.exolab.castor.xml.ValidationException if this
     * object is an invalid instance according to the schema
     */
    public void validate(
    )
    throws org.exolab.castor.xml.ValidationException {
        // A fresh Validator on each call, so repeated validations share no state.
        org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
        validator.validate(this);
    } //-- void validate() 


      //-----------/
     //- Members -/
    //-----------/

    /**
     * Field _variableList
     */
    private java.util.ArrayList _variableList;

    /**
     * Field _barrierList
     */
    private java.util.ArrayList _barrierList;


}
