/*
 * Holds one parameter group as a plain bean: three strings, a choice object and an ordered,
 * growable list of parameters, all of which Castor's Marshaller and Unmarshaller read and fill
 * through the getters and setters. The parameter list can be edited one item at a time, by
 * position, or replaced from an array. The marshal, unmarshal and validate methods all hand this
 * object to Castor, which checks and converts it using the descriptor it resolves for this class.
 * Nothing here checks input itself; the rules live in that descriptor.
 */
package nl.ixvodex.fews.castor;

import java.io.IOException;
import java.io.Reader;
import java.io.Serializable;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Enumeration;

import org.exolab.castor.util.IteratorEnumeration;
import org.exolab.castor.xml.MarshalException;
import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.Unmarshaller;
import org.exolab.castor.xml.ValidationException;
import org.exolab.castor.xml.Validator;
import org.xml.sax.ContentHandler;

public class ParameterGroupComplexType implements Serializable {
    private String _id;
    private String _name;
    private String _description;
    /**
     * The choice object is stored and returned as the same reference and may be null until it is
     * set.
     */
    private ParameterGroupComplexTypeChoice _parameterGroupComplexTypeChoice;
    /**
     * Starts empty rather than null, so counting, enumerating and clearing work on a new instance;
     * it holds ParameterComplexType items stored in insertion order.
     */
    private ArrayList _parameterList = new ArrayList();

    public ParameterGroupComplexType() {
        super();
    }

    public void addParameter(ParameterComplexType vParameter) throws IndexOutOfBoundsException{
        _parameterList.add(vParameter);
    }

    /**
     * ArrayList accepts an index from 0 up to the current size, so inserting at size appends; any
     * other index throws IndexOutOfBoundsException and later items shift one place right.
     */
    public void addParameter(int index, ParameterComplexType vParameter) throws IndexOutOfBoundsException{
        _parameterList.add(index, vParameter);
    }

    public void clearParameter(){
        _parameterList.clear();
    }

    /**
     * Wraps the list's live iterator, so adding or removing parameters while the enumeration is
     * being read makes the iterator throw ConcurrentModificationException.
     */
    public Enumeration enumerateParameter(){
        return new IteratorEnumeration(_parameterList.iterator());
    }

    public String getDescription(){
        return _description;
    }

    public String getId(){
        return _id;
    }

    public String getName(){
        return _name;
    }

    /**
     * The explicit range check throws for negative indices before the list lookup; the cast relies
     * on the list holding only ParameterComplexType items, which the typed add and set methods
     * ensure.
     */
    public ParameterComplexType getParameter(int index) throws IndexOutOfBoundsException{
        if (index < 0 || index > _parameterList.size()) {
            throw new IndexOutOfBoundsException();
        }
        return (ParameterComplexType)_parameterList.get(index);
    }

    /**
     * Builds a fresh array of the same size, so resizing or replacing array slots does not touch
     * the list, although the parameter objects themselves are shared; an empty list gives an empty
     * array.
     */
    public ParameterComplexType[] getParameter(){
        int size = _parameterList.size();
        ParameterComplexType[] mArray = new ParameterComplexType[size];
        for (int index = 0; index < size; index++) {
            mArray[index] = (ParameterComplexType)_parameterList.get(index);
        }
        return mArray;
    }

    public int getParameterCount(){
        return _parameterList.size();
    }

    public ParameterGroupComplexTypeChoice getParameterGroupComplexTypeChoice(){
        return _parameterGroupComplexTypeChoice;
    }

    /**
     * Turns Castor's ValidationException into false; other runtime failures from validate still
     * propagate.
     */
    public boolean isValid(){
        try {
            validate();
        } catch (ValidationException vex) {
            return false;
        }
        return true;
    }

    /**
     * Marshalling runs Castor's validation first, so an invalid object raises ValidationException
     * instead of producing output.
     */
    public void marshal(Writer out) throws MarshalException, ValidationException {
        Marshaller.marshal(this, out);
    }

    public void marshal(ContentHandler handler) throws IOException, MarshalException, ValidationException {
        Marshaller.marshal(this, handler);
    }

    /**
     * ArrayList.remove uses equals and drops only the first match, so a parameter added twice
     * stays in the list once after one call; returns false when nothing matched.
     */
    public boolean removeParameter(ParameterComplexType vParameter){
        boolean removed = _parameterList.remove(vParameter);
        return removed;
    }

    public void setDescription(String description){
        _description = description;
    }

    public void setId(String id){
        _id = id;
    }

    public void setName(String name){
        _name = name;
    }

    /**
     * Replaces the item in place without changing the size.
     */
    public void setParameter(int index, ParameterComplexType vParameter) throws IndexOutOfBoundsException{
        if (index < 0 || index > _parameterList.size()) {
            throw new IndexOutOfBoundsException();
        }
        _parameterList.set(index, vParameter);
    }

    /**
     * The list is cleared before the array is read, so a null array throws NullPointerException
     * with the list already emptied; an empty array simply leaves the list empty.
     */
    public void setParameter(ParameterComplexType[] vParameterArray){
        _parameterList.clear();
        for (int index = 0; index < vParameterArray.length; index++) {
            _parameterList.add(vParameterArray[index]);
        }
    }

    public void setParameterGroupComplexTypeChoice(ParameterGroupComplexTypeChoice vParameterGroupComplexTypeChoice){
        _parameterGroupComplexTypeChoice = vParameterGroupComplexTypeChoice;
    }

    /**
     * Static factory that lets Castor build and fill a new instance from XML read from the reader;
     * the result is cast because Unmarshaller returns Object.
     */
    public static ParameterGroupComplexType unmarshalParameterGroupComplexType(Reader reader) throws MarshalException, ValidationException {
        return (ParameterGroupComplexType) Unmarshaller.unmarshal(nl.ixvodex.fews.castor.ParameterGroupComplexType.class, reader);
    }

    /**
     * Castor finds the class descriptor for this type and applies its field validators, throwing
     * ValidationException on the first rule that fails.
     */
    public void validate() throws ValidationException {
        Validator validator = new Validator();
        validator.validate(this);
    }
}
