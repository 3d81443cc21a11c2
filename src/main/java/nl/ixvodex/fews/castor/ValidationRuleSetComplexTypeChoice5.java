package nl.ixvodex.fews.castor;

import java.util.ArrayList;

import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.Unmarshaller;

public class ValidationRuleSetComplexTypeChoice5 implements java.io.Serializable {


    //--------------------------/
    //- Class/Member Variables -/
    //--------------------------/
    
    private java.util.ArrayList _oscillationList;
    
    /**
     * Raw list. The typed add and set methods are the only writers in this class, and readers cast
     * each element back, so every element is expected to be an OscillationFunctionsComplexType or
     * null.
     */
    private java.util.ArrayList _oscillationFunctionsList;
    
    
    //----------------/
    //- Constructors -/
    //----------------/
    
    public ValidationRuleSetComplexTypeChoice5() {
        super();
        // Both lists start empty rather than null, so counts, array getters and enumerations work
        // on a new object before anything is added.
        _oscillationList = new ArrayList();
        _oscillationFunctionsList = new ArrayList();
    }
    
    
    //-----------/
    //- Methods -/
    //-----------/
    
    public void addOscillation(nl.ixvodex.fews.castor.OscillationComplexType vOscillation)
            throws java.lang.IndexOutOfBoundsException {
        _oscillationList.add(vOscillation);
    }
    
    public void addOscillation(int index, nl.ixvodex.fews.castor.OscillationComplexType vOscillation)
            throws java.lang.IndexOutOfBoundsException {
        // ArrayList shifts later elements up by one. An index equal to the current size appends,
        // and anything outside 0 to size throws IndexOutOfBoundsException.
        _oscillationList.add(index, vOscillation);
    }
    
    public void addOscillationFunctions(nl.ixvodex.fews.castor.OscillationFunctionsComplexType vOscillationFunctions)
            throws java.lang.IndexOutOfBoundsException {
        _oscillationFunctionsList.add(vOscillationFunctions);
    }
    
    public void addOscillationFunctions(int index, nl.ixvodex.fews.castor.OscillationFunctionsComplexType vOscillationFunctions)
            throws java.lang.IndexOutOfBoundsException {
        _oscillationFunctionsList.add(index, vOscillationFunctions);
    }
    
    public void clearOscillation() {
        _oscillationList.clear();
    }
    
    public void clearOscillationFunctions() {
        _oscillationFunctionsList.clear();
    }
    
    public java.util.Enumeration enumerateOscillation() {
        // The enumeration walks the live list, not a snapshot. Changing the list while enumerating
        // makes the ArrayList iterator throw ConcurrentModificationException on the next step.
        return new org.exolab.castor.util.IteratorEnumeration(_oscillationList.iterator());
    }
    
    public java.util.Enumeration enumerateOscillationFunctions() {
        return new org.exolab.castor.util.IteratorEnumeration(_oscillationFunctionsList.iterator());
    }
    
    public nl.ixvodex.fews.castor.OscillationComplexType getOscillation(int index)
            throws java.lang.IndexOutOfBoundsException {
        // Together with ArrayList.get, any index outside 0 to size minus one ends in
        // IndexOutOfBoundsException. For example, with 2 items, index 2 or -1 is rejected.
        if (index < 0 || index > _oscillationList.size()) {
            throw new IndexOutOfBoundsException();
        }
        
        return (OscillationComplexType) _oscillationList.get(index);
    }
    
    public nl.ixvodex.fews.castor.OscillationComplexType[] getOscillation() {
        int size = _oscillationList.size();
        // References are copied into a new, exactly sized array. Replacing array slots does not
        // change the list, but the element objects are shared. An empty list gives a zero-length
        // array, never null.
        OscillationComplexType[] mArray = new OscillationComplexType[size];
        for (int index = 0; index < size; index++) {
            mArray[index] = (OscillationComplexType) _oscillationList.get(index);
        }
        return mArray;
    }
    
    public int getOscillationCount() {
        return _oscillationList.size();
    }
    
    public nl.ixvodex.fews.castor.OscillationFunctionsComplexType getOscillationFunctions(int index)
            throws java.lang.IndexOutOfBoundsException {
        if (index < 0 || index > _oscillationFunctionsList.size()) {
            throw new IndexOutOfBoundsException();
        }
        
        return (OscillationFunctionsComplexType) _oscillationFunctionsList.get(index);
    }
    
    public nl.ixvodex.fews.castor.OscillationFunctionsComplexType[] getOscillationFunctions() {
        int size = _oscillationFunctionsList.size();
        OscillationFunctionsComplexType[] mArray = new OscillationFunctionsComplexType[size];
        for (int index = 0; index < size; index++) {
            mArray[index] = (OscillationFunctionsComplexType) _oscillationFunctionsList.get(index);
        }
        return mArray;
    }
    
    public int getOscillationFunctionsCount() {
        return _oscillationFunctionsList.size();
    }
    
    /**
     * Only ValidationException is turned into false. Any other exception thrown by the validator
     * still propagates to the caller.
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
        // Castor writes this object using the field layout that
        // ValidationRuleSetComplexTypeChoice5Descriptor declares for it.
        Marshaller.marshal(this, out);
    }
    
    public void marshal(org.xml.sax.ContentHandler handler)
            throws java.io.IOException, org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        Marshaller.marshal(this, handler);
    }
    
    public boolean removeOscillation(nl.ixvodex.fews.castor.OscillationComplexType vOscillation) {
        // ArrayList.remove(Object) compares with equals and deletes only the first match. False
        // means nothing matched and the list is unchanged.
        boolean removed = _oscillationList.remove(vOscillation);
        return removed;
    }
    
    public boolean removeOscillationFunctions(nl.ixvodex.fews.castor.OscillationFunctionsComplexType vOscillationFunctions) {
        boolean removed = _oscillationFunctionsList.remove(vOscillationFunctions);
        return removed;
    }
    
    public void setOscillation(int index, nl.ixvodex.fews.castor.OscillationComplexType vOscillation)
            throws java.lang.IndexOutOfBoundsException {
        if (index < 0 || index > _oscillationList.size()) {
            throw new IndexOutOfBoundsException();
        }
        
        // Replaces the element in place. The list size stays the same.
        _oscillationList.set(index, vOscillation);
    }
    
    public void setOscillation(nl.ixvodex.fews.castor.OscillationComplexType[] vOscillationArray) {
        //-- copy array
        _oscillationList.clear();
        
        // The old contents are already gone at this point. A null array throws
        // NullPointerException here and leaves the list empty, while null elements inside the
        // array are copied as they are.
        for (int i = 0; i < vOscillationArray.length; i++) {
                _oscillationList.add(vOscillationArray[i]);
        }
    }
    
    public void setOscillationFunctions(int index, nl.ixvodex.fews.castor.OscillationFunctionsComplexType vOscillationFunctions)
            throws java.lang.IndexOutOfBoundsException {
        if (index < 0 || index > _oscillationFunctionsList.size()) {
            throw new IndexOutOfBoundsException();
        }
        
        _oscillationFunctionsList.set(index, vOscillationFunctions);
    }
    
    public void setOscillationFunctions(nl.ixvodex.fews.castor.OscillationFunctionsComplexType[] vOscillationFunctionsArray) {
        //-- copy array
        _oscillationFunctionsList.clear();
        
        for (int i = 0; i < vOscillationFunctionsArray.length; i++) {
                _oscillationFunctionsList.add(vOscillationFunctionsArray[i]);
        }
    }
    
    public static nl.ixvodex.fews.castor.ValidationRuleSetComplexTypeChoice5 unmarshalValidationRuleSetComplexTypeChoice5(java.io.Reader reader)
            throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        // The cast holds because Unmarshaller is given this class as the target type. Malformed or
        // invalid input surfaces as MarshalException or ValidationException.
        return (nl.ixvodex.fews.castor.ValidationRuleSetComplexTypeChoice5) Unmarshaller.unmarshal(nl.ixvodex.fews.castor.ValidationRuleSetComplexTypeChoice5.class, reader);
    }
    
    public void validate()
            throws org.exolab.castor.xml.ValidationException {
        // A new Validator is built on each call. It checks this object against the field
        // validators registered by the descriptor, including minOccurs 1 on each list.
        org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
        validator.validate(this);
    }
    
}
