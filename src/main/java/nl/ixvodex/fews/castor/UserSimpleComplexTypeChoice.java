/*
 * Holds the alternatives of the XML choice that UserSimpleComplexType keeps as one field: a
 * coefficient reference group, an ordered list of coefficient sets, or a coefficient set functions
 * element. UserSimpleComplexTypeChoiceDescriptor wires Castor to these accessors. Unmarshalling
 * fills the object through the setters and addCoefficientSet, and marshalling reads it back
 * through the getters. validate, isValid and both marshal methods pass the whole object to Castor,
 * which checks or writes it through that descriptor.
 */
package nl.ixvodex.fews.castor;

import java.io.Reader;
import java.io.Serializable;
import java.io.Writer;
import java.util.Enumeration;

import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.Unmarshaller;
import org.exolab.castor.xml.Validator;

@SuppressWarnings({ "serial" })
public class UserSimpleComplexTypeChoice implements Serializable {
    // Null until set. The descriptor maps it as a container, so the group's members appear
    // directly in the parent element.
    private CoefficientReferenceGroup _coefficientReferenceGroup;
    // Raw list of ExpressionCoefficientSetComplexType elements, created in the constructor and
    // never replaced, so it is empty rather than null when nothing was read.
    private java.util.ArrayList _coefficientSetList;
    private ExpressionCoefficientSetFunctionsComplexType _coefficientSetFunctions;

    public UserSimpleComplexTypeChoice() {
        super();
        this._coefficientSetList = new java.util.ArrayList<ExpressionCoefficientSetComplexType>();
    }

    public void addCoefficientSet(ExpressionCoefficientSetComplexType vCoefficientSet)
            throws IndexOutOfBoundsException {
        // Appends. Castor's list handler calls this once per coefficientSet element, which keeps
        // document order.
        this._coefficientSetList.add(vCoefficientSet);
    }

    public void addCoefficientSet(int index, ExpressionCoefficientSetComplexType vCoefficientSet)
            throws IndexOutOfBoundsException {
        // ArrayList shifts later elements right. An index below 0 or above the size throws
        // IndexOutOfBoundsException.
        this._coefficientSetList.add(index, vCoefficientSet);
    }

    public void clearCoefficientSet() {
        this._coefficientSetList.clear();
    }

    public Enumeration enumerateCoefficientSet() {
        // Backed by the live iterator. Modifying the list while enumerating makes ArrayList throw
        // ConcurrentModificationException.
        return new org.exolab.castor.util.IteratorEnumeration(this._coefficientSetList.iterator());
    }

    public CoefficientReferenceGroup getCoefficientReferenceGroup() {
        return this._coefficientReferenceGroup;
    }

    public ExpressionCoefficientSetComplexType getCoefficientSet(int index)
            throws IndexOutOfBoundsException {
        if (index < 0 || index > _coefficientSetList.size()) {
            throw new IndexOutOfBoundsException();
        }

        // Cast back from the raw list.
        return (ExpressionCoefficientSetComplexType) _coefficientSetList.get(index);
    }

    // A fresh array sharing the element references. Castor's list handler reads the whole list
    // through this when marshalling.
    public ExpressionCoefficientSetComplexType[] getCoefficientSet() {
        int size = _coefficientSetList.size();
        ExpressionCoefficientSetComplexType[] mArray = new ExpressionCoefficientSetComplexType[size];
        for (int index = 0; index < size; index++) {
            mArray[index] = (ExpressionCoefficientSetComplexType) _coefficientSetList.get(index);
        }
        return mArray;
    }

    public int getCoefficientSetCount() {
        return this._coefficientSetList.size();
    }

    public ExpressionCoefficientSetFunctionsComplexType getCoefficientSetFunctions() {
        return this._coefficientSetFunctions;
    }

    // Folds a ValidationException into false, so callers lose the reason; use validate to see it.
    public boolean isValid() {
        try {
            validate();
        } catch (org.exolab.castor.xml.ValidationException vex) {
            return false;
        }

        return true;
    }

    public void marshal(Writer out)
            throws org.exolab.castor.xml.MarshalException,
            org.exolab.castor.xml.ValidationException {
        // Castor resolves this class's descriptor and writes the alternatives that are set.
        Marshaller.marshal(this, out);
    }

    public void marshal(org.xml.sax.ContentHandler handler)
            throws java.io.IOException,
            org.exolab.castor.xml.MarshalException,
            org.exolab.castor.xml.ValidationException {
        Marshaller.marshal(this, handler);
    }

    public boolean removeCoefficientSet(ExpressionCoefficientSetComplexType vCoefficientSet) {
        // Removes the first element equal by equals and returns whether any was removed. Later
        // elements shift left.
        return _coefficientSetList.remove(vCoefficientSet);
    }

    public void setCoefficientReferenceGroup(CoefficientReferenceGroup coefficientReferenceGroup) {
        this._coefficientReferenceGroup = coefficientReferenceGroup;
    }

    public void setCoefficientSet(int index, ExpressionCoefficientSetComplexType vCoefficientSet)
            throws IndexOutOfBoundsException {
        if (index < 0 || index > _coefficientSetList.size()) {
            throw new IndexOutOfBoundsException();
        }
        // Replaces the element in place; the size stays the same.
        _coefficientSetList.set(index, vCoefficientSet);
    }

    public void setCoefficientSet(ExpressionCoefficientSetComplexType[] vCoefficientSetArray) {
        // Clears before copying, so the array becomes the entire list. A null array fails with
        // NullPointerException after the clear, and null entries are kept as given.
        _coefficientSetList.clear();

        for (int i = 0; i < vCoefficientSetArray.length; i++) {
            _coefficientSetList.add(vCoefficientSetArray[i]);
        }
    }

    public void setCoefficientSetFunctions(ExpressionCoefficientSetFunctionsComplexType coefficientSetFunctions) {
        this._coefficientSetFunctions = coefficientSetFunctions;
    }

    public static UserSimpleComplexTypeChoice unmarshalUserSimpleComplexTypeChoice(Reader reader)
            throws org.exolab.castor.xml.MarshalException,
            org.exolab.castor.xml.ValidationException {
        // Castor creates a new instance from the reader's XML; the cast matches the class passed
        // in.
        return (UserSimpleComplexTypeChoice)
                Unmarshaller.unmarshal(UserSimpleComplexTypeChoice.class, reader);
    }

    public void validate()
            throws org.exolab.castor.xml.ValidationException {
        // A new Validator on each call applies the descriptor's choice rule and field validators
        // to this object.
        Validator validator = new Validator();
        validator.validate(this);
    }
}
