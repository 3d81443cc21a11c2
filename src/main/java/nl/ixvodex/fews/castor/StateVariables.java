/*
 * Keeps an ordered list of StateVariable objects and binds it to XML with Castor. Items can be
 * added, replaced, removed and read, either by index or all at once, and the list can be returned
 * as an array or an Enumeration. All of these work on the one ArrayList created in the
 * constructor. Marshal, unmarshal and validate hand the whole object to Castor's Marshaller,
 * Unmarshaller and Validator.
 */
package nl.ixvodex.fews.castor;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Enumeration;

import org.exolab.castor.util.IteratorEnumeration;
import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.Unmarshaller;
import org.exolab.castor.xml.Validator;

public class StateVariables implements Serializable {

    /**
     * This is a raw ArrayList, so each read casts its element back to StateVariable; the
     * constructor creates it and no method replaces it, so it is never null.
     */
    private ArrayList _stateVariableList;

    public StateVariables() {
        super();
        this._stateVariableList = new ArrayList();
    }

    /**
     * Appends to the end; ArrayList also accepts null here.
     */
    public void addStateVariable(final StateVariable vStateVariable)
            throws IndexOutOfBoundsException {
        this._stateVariableList.add(vStateVariable);
    }

    public void addStateVariable(final int index, final StateVariable vStateVariable)
            throws IndexOutOfBoundsException {
        // Inserts at index and shifts later items up by one place; ArrayList accepts 0 to size and
        // throws IndexOutOfBoundsException for any other index.
        this._stateVariableList.add(index, vStateVariable);
    }

    public void clearStateVariable() {
        this._stateVariableList.clear();
    }

    public Enumeration enumerateStateVariable() {
        // Wraps a live iterator over the list, so adding or removing items while enumerating makes
        // the fail-fast iterator throw ConcurrentModificationException.
        return new IteratorEnumeration(this._stateVariableList.iterator());
    }

    public StateVariable getStateVariable(final int index)
            throws IndexOutOfBoundsException {
        // Any index outside 0 to size-1 ends in IndexOutOfBoundsException, thrown either by this
        // check or by the list itself.
        if ((index < 0) || (index > this._stateVariableList.size())) {
            throw new IndexOutOfBoundsException();
        }

        return (StateVariable) _stateVariableList.get(index);
    }

    /**
     * Copies the references into a new array of exactly the list's size, so three items give an
     * array of length 3; changing the array leaves the list alone, but the StateVariable objects
     * are shared.
     */
    public StateVariable[] getStateVariable() {
        final int size = this._stateVariableList.size();
        final StateVariable[] mArray = new StateVariable[size];
        for (int index = 0; index < size; index++) {
            mArray[index] = (StateVariable) this._stateVariableList.get(index);
        }
        return mArray;
    }

    public int getStateVariableCount() {
        return this._stateVariableList.size();
    }

    public boolean isValid() {
        try {
            validate();
        } catch (org.exolab.castor.xml.ValidationException vex) {
            return false;
        }
        return true;
    }

    public void marshal(final java.io.Writer out)
            throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        Marshaller.marshal(this, out);
    }

    public void marshal(final org.xml.sax.ContentHandler handler)
            throws java.io.IOException, org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        Marshaller.marshal(this, handler);
    }

    /**
     * Removes the first element equal to the argument and returns false if nothing matched.
     */
    public boolean removeStateVariable(final StateVariable vStateVariable) {
        return _stateVariableList.remove(vStateVariable);
    }

    public void setStateVariable(final int index, final StateVariable vStateVariable)
            throws IndexOutOfBoundsException {
        // As in the getter, any index outside 0 to size-1 ends in IndexOutOfBoundsException,
        // thrown either here or by the list.
        if ((index < 0) || (index > this._stateVariableList.size())) {
            throw new IndexOutOfBoundsException();
        }
        this._stateVariableList.set(index, vStateVariable);
    }

    public void setStateVariable(final StateVariable[] stateVariableArray) {
        // Clears the list before copying, so the array replaces the content; a null array throws
        // NullPointerException only after the list has already been emptied.
        _stateVariableList.clear();
        for (int i = 0; i < stateVariableArray.length; i++) {
            this._stateVariableList.add(stateVariableArray[i]);
        }
    }

    /**
     * The cast expects the Reader's XML to map to StateVariables.
     */
    public static StateVariables unmarshalStateVariables(
            final java.io.Reader reader) throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        return (StateVariables) Unmarshaller.unmarshal(StateVariables.class, reader);
    }

    public void validate() throws org.exolab.castor.xml.ValidationException {
        final Validator validator = new Validator();
        validator.validate(this);
    }

}
