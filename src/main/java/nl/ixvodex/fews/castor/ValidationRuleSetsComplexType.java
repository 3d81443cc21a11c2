/*
 * Holds the content of a validation rule sets document: a version string that defaults to "1.1"
 * and an ordered list of ValidationRuleSetComplexType entries. The class reads and writes that
 * content as XML through Castor. The list accessors mirror those of the choice classes: append,
 * insert, indexed and whole-array get and set, count, clear, remove and enumeration. The version
 * has a plain getter and setter. validate and isValid run Castor's Validator over the whole
 * object, and marshal may fail with ValidationException as well as MarshalException.
 */
package nl.ixvodex.fews.castor;

import java.util.ArrayList;

import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.Unmarshaller;

public class ValidationRuleSetsComplexType implements java.io.Serializable {


    //--------------------------/
    //- Class/Member Variables -/
    //--------------------------/
    
    private java.lang.String _version = "1.1";
    
    /**
     * Raw list whose elements are cast to ValidationRuleSetComplexType when read. It is created in
     * the constructor and never replaced, only cleared or refilled.
     */
    private java.util.ArrayList _validationRuleSetList;
    
    
    //----------------/
    //- Constructors -/
    //----------------/
    
    public ValidationRuleSetsComplexType() {
        super();
        // The field initializer already holds "1.1", so a new object reports version "1.1" either
        // way. setVersion accepts any string, including null.
        setVersion("1.1");
        _validationRuleSetList = new ArrayList();
    }
    
    
    //-----------/
    //- Methods -/
    //-----------/
    
    public void addValidationRuleSet(nl.ixvodex.fews.castor.ValidationRuleSetComplexType vValidationRuleSet)
            throws java.lang.IndexOutOfBoundsException {
        _validationRuleSetList.add(vValidationRuleSet);
    }
    
    public void addValidationRuleSet(int index, nl.ixvodex.fews.castor.ValidationRuleSetComplexType vValidationRuleSet)
            throws java.lang.IndexOutOfBoundsException {
        // Shifts later entries up by one. Any index outside 0 to size throws
        // IndexOutOfBoundsException from ArrayList.
        _validationRuleSetList.add(index, vValidationRuleSet);
    }
    
    public void clearValidationRuleSet() {
        _validationRuleSetList.clear();
    }
    
    public java.util.Enumeration enumerateValidationRuleSet() {
        // Enumerates the live list. Adding or removing entries mid-enumeration causes
        // ConcurrentModificationException.
        return new org.exolab.castor.util.IteratorEnumeration(_validationRuleSetList.iterator());
    }
    
    public nl.ixvodex.fews.castor.ValidationRuleSetComplexType getValidationRuleSet(int index)
            throws java.lang.IndexOutOfBoundsException {
        // Combined with ArrayList.get, any index outside 0 to size minus one throws
        // IndexOutOfBoundsException. For example, with one rule set, only index 0 succeeds.
        if (index < 0 || index > _validationRuleSetList.size()) {
            throw new IndexOutOfBoundsException();
        }
        
        return (ValidationRuleSetComplexType) _validationRuleSetList.get(index);
    }
    
    public nl.ixvodex.fews.castor.ValidationRuleSetComplexType[] getValidationRuleSet() {
        int size = _validationRuleSetList.size();
        // A new, exactly sized array holds the same element references. An empty list gives a
        // zero-length array.
        ValidationRuleSetComplexType[] mArray = new ValidationRuleSetComplexType[size];
        for (int index = 0; index < size; index++) {
            mArray[index] = (ValidationRuleSetComplexType) _validationRuleSetList.get(index);
        }
        return mArray;
    }
    
    public int getValidationRuleSetCount() {
        return _validationRuleSetList.size();
    }
    
    /**
     * Returns the value of field 'version'.
     * 
     * @return the value of field 'Version'.
     */
    public java.lang.String getVersion()
    {
        return this._version;
    }
    
    /**
     * Returns false only for ValidationException. Any other exception from validate propagates.
     */
    public boolean isValid() {
        try {
            validate();
        }
        catch (org.exolab.castor.xml.ValidationException vex) {
            return false;
        }
        return true;
    }
    
    public void marshal(java.io.Writer out)
            throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        // Castor writes the version and every rule set using the class's XML mapping.
        Marshaller.marshal(this, out);
    }
    
    public void marshal(org.xml.sax.ContentHandler handler)
            throws java.io.IOException, org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        Marshaller.marshal(this, handler);
    }
    
    public boolean removeValidationRuleSet(nl.ixvodex.fews.castor.ValidationRuleSetComplexType vValidationRuleSet) {
        // Removes the first entry that equals the argument. False leaves the list unchanged.
        boolean removed = _validationRuleSetList.remove(vValidationRuleSet);
        return removed;
    }
    
    public void setValidationRuleSet(int index, nl.ixvodex.fews.castor.ValidationRuleSetComplexType vValidationRuleSet)
            throws java.lang.IndexOutOfBoundsException {
        if (index < 0 || index > _validationRuleSetList.size()) {
            throw new IndexOutOfBoundsException();
        }
        
        // Replaces one entry without changing the list size.
        _validationRuleSetList.set(index, vValidationRuleSet);
    }
    
    public void setValidationRuleSet(nl.ixvodex.fews.castor.ValidationRuleSetComplexType[] vValidationRuleSetArray) {
        //-- copy array
        _validationRuleSetList.clear();
        
        // The old entries were already cleared. A null array throws NullPointerException with the
        // list left empty, and null elements are copied as they are.
        for (int i = 0; i < vValidationRuleSetArray.length; i++) {
                _validationRuleSetList.add(vValidationRuleSetArray[i]);
        }
    }
    
    /**
     * Sets the value of field 'version'.
     * 
     * @param version the value of field 'version'.
     */
    public void setVersion(java.lang.String version)
    {
        // No check is made, so null or any other string is stored as given.
        this._version = version;
    }
    
    public static nl.ixvodex.fews.castor.ValidationRuleSetsComplexType unmarshalValidationRuleSetsComplexType(java.io.Reader reader)
            throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        // Returns a new instance built from the reader. The cast is valid because this class is
        // the unmarshal target.
        return (nl.ixvodex.fews.castor.ValidationRuleSetsComplexType) Unmarshaller.unmarshal(nl.ixvodex.fews.castor.ValidationRuleSetsComplexType.class, reader);
    }
    
    public void validate()
            throws org.exolab.castor.xml.ValidationException {
        // A new Validator per call checks the object and, through Castor's descriptors, the rule
        // sets it contains.
        org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
        validator.validate(this);
    }
    
}
