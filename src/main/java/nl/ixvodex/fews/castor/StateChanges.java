package nl.ixvodex.fews.castor;

import java.util.ArrayList;

import nl.ixvodex.fews.castor.types.StateChangeEvaluationTypeEnumStringType;

import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.Unmarshaller;

/**
 * Class StateChanges.
 */
@SuppressWarnings("serial")
public class StateChanges implements java.io.Serializable {

    //--------------------------/
    //- Class/Member Variables -/
    //--------------------------/

    /**
     * Field _evaluationType
     */
    private StateChangeEvaluationTypeEnumStringType _evaluationType;

    /**
     * Field _stateChangeList
     */
    private java.util.ArrayList _stateChangeList;


    //----------------/
    //- Constructors -/
    //----------------/

    public StateChanges() {
        super();
        // Default evaluation type. It stays FirstInTime unless setEvaluationType replaces it.
        setEvaluationType(StateChangeEvaluationTypeEnumStringType.valueOf("FirstInTime"));
        // Created here and never reassigned, so the list is never null.
        _stateChangeList = new ArrayList();
    }


    //-----------/
    //- Methods -/
    //-----------/

    /**
     * 
     * 
     * @param vStateChange
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void addStateChange(final DecisionStateChangeComplexType vStateChange)
    throws java.lang.IndexOutOfBoundsException {
        // Appends at the end. A null entry is accepted and returned as is by the getters.
        _stateChangeList.add(vStateChange);
    }

    /**
     * 
     * 
     * @param index
     * @param vStateChange
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void addStateChange(final int index, final DecisionStateChangeComplexType vStateChange)
    throws java.lang.IndexOutOfBoundsException {
        // Inserts and shifts the later entries. With 2 entries, index 2 appends and index 3 makes
        // ArrayList throw.
        _stateChangeList.add(index, vStateChange);
    }

    /**
     * Method clearStateChange
     */
    public void clearStateChange() {
        // Empties the list in place. Arrays already returned by getStateChange() keep their
        // elements.
        _stateChangeList.clear();
    }

    /**
     * Method enumerateStateChange
     */
    public java.util.Enumeration enumerateStateChange() {
        // The enumeration walks the live list. Changing the list while it is in use makes the
        // iterator throw ConcurrentModificationException.
        return new org.exolab.castor.util.IteratorEnumeration(_stateChangeList.iterator());
    }

    /**
     * Returns the value of field 'evaluationType'.
     * 
     * @return the value of field 'evaluationType'.
     */
    public StateChangeEvaluationTypeEnumStringType getEvaluationType() {
        // Returns FirstInTime unless it was changed, and null after setEvaluationType(null).
        return this._evaluationType;
    }

    /**
     * Returns the value of field 'stateChange'.
     * 
     * @param index
     * @return the value of field 'stateChange'.
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public DecisionStateChangeComplexType getStateChange(final int index)
    throws java.lang.IndexOutOfBoundsException {
        //-- check bounds for index
        if ((index < 0) || (index > _stateChangeList.size())) {
            throw new IndexOutOfBoundsException();
        }

        // The cast holds because the typed add and set methods are the only way entries reach this
        // list.
        return (DecisionStateChangeComplexType) _stateChangeList.get(index);
    }

    /**
     * Returns the value of field 'stateChange'.
     * 
     * @return the value of field 'stateChange'.
     */
    public DecisionStateChangeComplexType[] getStateChange() {
        // Copies into a new array. An empty list gives a zero-length array, and changing the array
        // does not change the list.
        int size = _stateChangeList.size();
        DecisionStateChangeComplexType[] mArray = new DecisionStateChangeComplexType[size];
        for (int index = 0; index < size; index++) {
            mArray[index] = (DecisionStateChangeComplexType) _stateChangeList.get(index);
        }
        return mArray;
    }

    /**
     * Method getStateChangeCount
     */
    public int getStateChangeCount() {
        return _stateChangeList.size();
    }

    /**
     * Method isValid
     */
    public boolean isValid() {
        try {
            // Only ValidationException becomes false. Other exceptions from validate() propagate.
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
    throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        // Castor writes this object as XML, including the current evaluation type.
        Marshaller.marshal(this, out);
    }

    /**
     * Method marshal
     * 
     * @param handler
     */
    public void marshal(final org.xml.sax.ContentHandler handler)
    throws java.io.IOException, org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        Marshaller.marshal(this, handler);
    }

    /**
     * Method removeStateChange
     * 
     * @param vStateChange
     */
    public boolean removeStateChange(final DecisionStateChangeComplexType vStateChange) {
        // Removes only the first equal entry. Returns false when there is no match.
        boolean removed = _stateChangeList.remove(vStateChange);
        return removed;
    }

    /**
     * Sets the value of field 'evaluationType'.
     * 
     * @param evaluationType the value of field 'evaluationType'.
     */
    public void setEvaluationType(final StateChangeEvaluationTypeEnumStringType evaluationType) {
        // Any value is taken without a check, including null, which replaces the FirstInTime
        // default.
        this._evaluationType = evaluationType;
    }

    /**
     * 
     * 
     * @param index
     * @param vStateChange
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void setStateChange(final int index, final DecisionStateChangeComplexType vStateChange)
    throws java.lang.IndexOutOfBoundsException {
        //-- check bounds for index
        if ((index < 0) || (index > _stateChangeList.size())) {
            throw new IndexOutOfBoundsException();
        }
        // Replaces the entry in place, so the count stays the same.
        _stateChangeList.set(index, vStateChange);
    }

    /**
     * 
     * 
     * @param stateChangeArray
     */
    public void setStateChange(final DecisionStateChangeComplexType[] stateChangeArray) {
        //-- copy array
        _stateChangeList.clear();

        // The list was cleared first, so the array fully replaces the old contents. A null array
        // throws NullPointerException here after the list is already empty.
        for (int i = 0; i < stateChangeArray.length; i++) {
            _stateChangeList.add(stateChangeArray[i]);
        }
    }

    /**
     * Method unmarshalStateChanges
     * 
     * @param reader
     */
    public static nl.ixvodex.fews.castor.StateChanges unmarshalStateChanges(
            final java.io.Reader reader) throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        // The cast holds because StateChanges itself is the unmarshal target.
        return (nl.ixvodex.fews.castor.StateChanges)
        Unmarshaller.unmarshal(nl.ixvodex.fews.castor.StateChanges.class, reader);
    }

    /**
     * Method validate
     */
    public void validate()
    throws org.exolab.castor.xml.ValidationException {
        // A new Validator is made on each call and checks this object against its Castor
        // descriptor.
        org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
        validator.validate(this);
    }

}
