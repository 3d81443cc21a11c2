/*
 * Groups three ways a function can be given its coefficients: a reference group, an ordered list
 * of plain coefficient sets, and one coefficient set in functions form. The list is created empty
 * in the constructor and is reached only through the add, get, set, remove, clear, count and
 * enumerate methods, all of which work on that single ArrayList; no method hands the list itself
 * to callers. The class does not keep the three options apart, so setting one leaves the others
 * unchanged. Marshal, unmarshal and validate pass the whole object to Castor.
 */
package nl.ixvodex.fews.castor;

import java.util.ArrayList;

import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.Unmarshaller;

/**
 * 
 * class GenerationRecessionMeanComplexTypeChoice
 * 
 *
 */
public class GenerationRecessionMeanComplexTypeChoice implements java.io.Serializable {
    
    private nl.ixvodex.fews.castor.CoefficientReferenceGroup _coefficientReferenceGroup;
    /**
     * A raw ArrayList, so the list itself would accept any element type or null; only the typed
     * add and set methods keep its contents to coefficient sets.
     */
    private java.util.ArrayList _coefficientSetList;
    private nl.ixvodex.fews.castor.GenerationRecessionMeanCoefficientSetFunctionsComplexType _coefficientSetFunctions;

    public GenerationRecessionMeanComplexTypeChoice() {
        super();
        // Created here so that every method can use the list without a null check; an empty list
        // means there are no coefficient sets.
        _coefficientSetList = new ArrayList();
    } //-- nl.ixvodex.fews.castor.GenerationRecessionMeanComplexTypeChoice()

    public void addCoefficientSet(nl.ixvodex.fews.castor.GenerationRecessionMeanCoefficientSetComplexType vCoefficientSet)
        throws java.lang.IndexOutOfBoundsException {
        _coefficientSetList.add(vCoefficientSet);
    } //-- void addCoefficientSet(nl.ixvodex.fews.castor.GenerationRecessionMeanCoefficientSetComplexType) 

    /**
     * Inserts at the given position and shifts later entries right; with three entries, index 3
     * appends, while an index below 0 or above 3 makes ArrayList throw IndexOutOfBoundsException.
     */
    public void addCoefficientSet(int index, nl.ixvodex.fews.castor.GenerationRecessionMeanCoefficientSetComplexType vCoefficientSet)
        throws java.lang.IndexOutOfBoundsException {
        _coefficientSetList.add(index, vCoefficientSet);
    } //-- void addCoefficientSet(int, nl.ixvodex.fews.castor.GenerationRecessionMeanCoefficientSetComplexType) 

    public void clearCoefficientSet(){
        _coefficientSetList.clear();
    } //-- void clearCoefficientSet() 

    /**
     * Wraps the list's live iterator, so adding or removing sets while the enumeration is in use
     * can make the ArrayList iterator throw ConcurrentModificationException.
     */
    public java.util.Enumeration enumerateCoefficientSet(){
        return new org.exolab.castor.util.IteratorEnumeration(_coefficientSetList.iterator());
    } //-- java.util.Enumeration enumerateCoefficientSet() 

    public nl.ixvodex.fews.castor.CoefficientReferenceGroup getCoefficientReferenceGroup(){
        return this._coefficientReferenceGroup;
    } //-- nl.ixvodex.fews.castor.CoefficientReferenceGroup getCoefficientReferenceGroup() 

    public nl.ixvodex.fews.castor.GenerationRecessionMeanCoefficientSetComplexType getCoefficientSet(int index)
        throws java.lang.IndexOutOfBoundsException {
        //-- check bounds for index
        if (index < 0 || index > _coefficientSetList.size()) {
            throw new IndexOutOfBoundsException();
        }
        
        // The cast relies on the typed add and set methods being the only way that elements enter
        // the list.
        return (nl.ixvodex.fews.castor.GenerationRecessionMeanCoefficientSetComplexType) _coefficientSetList.get(index);
    } //-- nl.ixvodex.fews.castor.GenerationRecessionMeanCoefficientSetComplexType getCoefficientSet(int) 

    /**
     * Copies the entries into a new array, so replacing slots in the returned array leaves the
     * list unchanged, although the set objects themselves are shared; an empty list gives a
     * zero-length array.
     */
    public nl.ixvodex.fews.castor.GenerationRecessionMeanCoefficientSetComplexType[] getCoefficientSet(){
        int size = _coefficientSetList.size();
        nl.ixvodex.fews.castor.GenerationRecessionMeanCoefficientSetComplexType[] mArray = new nl.ixvodex.fews.castor.GenerationRecessionMeanCoefficientSetComplexType[size];
        for (int index = 0; index < size; index++) {
            mArray[index] = (nl.ixvodex.fews.castor.GenerationRecessionMeanCoefficientSetComplexType) _coefficientSetList.get(index);
        }
        return mArray;
    } //-- nl.ixvodex.fews.castor.GenerationRecessionMeanCoefficientSetComplexType[] getCoefficientSet() 

    public int getCoefficientSetCount(){
        return _coefficientSetList.size();
    } //-- int getCoefficientSetCount() 

    public nl.ixvodex.fews.castor.GenerationRecessionMeanCoefficientSetFunctionsComplexType getCoefficientSetFunctions(){
        return this._coefficientSetFunctions;
    } //-- nl.ixvodex.fews.castor.GenerationRecessionMeanCoefficientSetFunctionsComplexType getCoefficientSetFunctions() 

    public boolean isValid(){
        try {
            validate();
        } catch (org.exolab.castor.xml.ValidationException vex) {
            return false;
        }
        return true;
    } //-- boolean isValid() 

    public void marshal(java.io.Writer out)
        throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        Marshaller.marshal(this, out);
    } //-- void marshal(java.io.Writer) 

    public void marshal(org.xml.sax.ContentHandler handler)
        throws java.io.IOException, org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        Marshaller.marshal(this, handler);
    } //-- void marshal(org.xml.sax.ContentHandler) 

    /**
     * Removes only the first entry equal to the argument, as List.remove(Object) does, and returns
     * false when none matches.
     */
    public boolean removeCoefficientSet(nl.ixvodex.fews.castor.GenerationRecessionMeanCoefficientSetComplexType vCoefficientSet){
        boolean removed = _coefficientSetList.remove(vCoefficientSet);
        return removed;
    } //-- boolean removeCoefficientSet(nl.ixvodex.fews.castor.GenerationRecessionMeanCoefficientSetComplexType) 

    public void setCoefficientReferenceGroup(nl.ixvodex.fews.castor.CoefficientReferenceGroup coefficientReferenceGroup){
        this._coefficientReferenceGroup = coefficientReferenceGroup;
    } //-- void setCoefficientReferenceGroup(nl.ixvodex.fews.castor.CoefficientReferenceGroup) 

    public void setCoefficientSet(int index, nl.ixvodex.fews.castor.GenerationRecessionMeanCoefficientSetComplexType vCoefficientSet)
        throws java.lang.IndexOutOfBoundsException {
        //-- check bounds for index
        if (index < 0 || index > _coefficientSetList.size()) {
            throw new IndexOutOfBoundsException();
        }
        // Replaces the entry in place without changing the list size.
        _coefficientSetList.set(index, vCoefficientSet);
    } //-- void setCoefficientSet(int, nl.ixvodex.fews.castor.GenerationRecessionMeanCoefficientSetComplexType) 

    /**
     * Clears the list before copying, so a null array leaves the list empty and then fails with
     * NullPointerException when its length is read; array order becomes list order, and later
     * changes to the array do not reach the list.
     */
    public void setCoefficientSet(nl.ixvodex.fews.castor.GenerationRecessionMeanCoefficientSetComplexType[] coefficientSetArray){
        //-- copy array
        _coefficientSetList.clear();
        for (int i = 0; i < coefficientSetArray.length; i++) {
            _coefficientSetList.add(coefficientSetArray[i]);
        }
    } //-- void setCoefficientSet(nl.ixvodex.fews.castor.GenerationRecessionMeanCoefficientSetComplexType[]) 

    public void setCoefficientSetFunctions(nl.ixvodex.fews.castor.GenerationRecessionMeanCoefficientSetFunctionsComplexType coefficientSetFunctions){
        this._coefficientSetFunctions = coefficientSetFunctions;
    } //-- void setCoefficientSetFunctions(nl.ixvodex.fews.castor.GenerationRecessionMeanCoefficientSetFunctionsComplexType) 

    public static nl.ixvodex.fews.castor.GenerationRecessionMeanComplexTypeChoice unmarshalGenerationRecessionMeanComplexTypeChoice(java.io.Reader reader)
        throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        return (nl.ixvodex.fews.castor.GenerationRecessionMeanComplexTypeChoice) Unmarshaller.unmarshal(nl.ixvodex.fews.castor.GenerationRecessionMeanComplexTypeChoice.class, reader);
    } //-- nl.ixvodex.fews.castor.GenerationRecessionMeanComplexTypeChoice unmarshalGenerationRecessionMeanComplexTypeChoice(java.io.Reader) 

    public void validate()
        throws org.exolab.castor.xml.ValidationException {
        org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
        validator.validate(this);
    } //-- void validate() 

}
