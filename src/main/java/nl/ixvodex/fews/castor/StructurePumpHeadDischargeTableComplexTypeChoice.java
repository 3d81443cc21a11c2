/*
 * Holds the coefficient source for a pump head-discharge table in three fields: a reference group,
 * an ordered list of coefficient sets, and a coefficient-set-functions object. Setting one field
 * does not clear the others, so the class itself allows any mix of them. Callers fill the list
 * through the add, set and array methods. They read it back by index, as an array copy or as an
 * enumeration. Marshal, unmarshal and validate hand the whole object to Castor, which reads and
 * writes XML through these getters and setters.
 */
package nl.ixvodex.fews.castor;

import java.io.IOException;
import java.io.Reader;
import java.io.Serializable;
import java.io.Writer;
import java.util.Enumeration;

import org.exolab.castor.util.IteratorEnumeration;
import org.exolab.castor.xml.MarshalException;
import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.Unmarshaller;
import org.exolab.castor.xml.ValidationException;
import org.exolab.castor.xml.Validator;
import org.xml.sax.ContentHandler;

public class StructurePumpHeadDischargeTableComplexTypeChoice implements Serializable {
    private CoefficientReferenceGroup _coefficientReferenceGroup;
    /**
     * Coefficient sets in insertion order; duplicates and null entries are kept as given.
     */
    private java.util.ArrayList _coefficientSetList = new java.util.ArrayList();
    private StructurePumpHeadDischargeTableCoefficientSetFunctionsComplexType _coefficientSetFunctions;

    public StructurePumpHeadDischargeTableComplexTypeChoice() {
    }

    public void addCoefficientSet(StructurePumpHeadDischargeTableCoefficientSetComplexType vCoefficientSet) throws IndexOutOfBoundsException {
        this._coefficientSetList.add(vCoefficientSet);
    }

    /**
     * ArrayList accepts an index from 0 to size inclusive and shifts later entries up, so index 0
     * on an empty list is valid; any other index throws IndexOutOfBoundsException.
     */
    public void addCoefficientSet(int index, StructurePumpHeadDischargeTableCoefficientSetComplexType vCoefficientSet) throws IndexOutOfBoundsException {
        this._coefficientSetList.add(index, vCoefficientSet);
    }

    public void clearCoefficientSet() {
        this._coefficientSetList.clear();
    }

    /**
     * The enumeration walks the live list, so adding or removing entries while it is in use makes
     * the next step throw ConcurrentModificationException.
     */
    public Enumeration enumerateCoefficientSet() {
        return new IteratorEnumeration(this._coefficientSetList.iterator());
    }

    public CoefficientReferenceGroup getCoefficientReferenceGroup() { return this._coefficientReferenceGroup;  }

    public StructurePumpHeadDischargeTableCoefficientSetComplexType getCoefficientSet(int index) throws IndexOutOfBoundsException {
        // Negative indexes fail this check. An index equal to the size passes it, but
        // ArrayList.get then throws the same exception type, so with three sets only 0, 1 and 2
        // return a value.
        if (index >= 0 && index <= this._coefficientSetList.size()) {
            return (StructurePumpHeadDischargeTableCoefficientSetComplexType) this._coefficientSetList.get(index);
        } else {
            throw new IndexOutOfBoundsException();
        }
    }

    /**
     * Fills a new array in list order, so changing the array does not change the list, though the
     * set objects inside are shared; an empty list gives a zero-length array.
     */
    public StructurePumpHeadDischargeTableCoefficientSetComplexType[] getCoefficientSet() {
        int size = this._coefficientSetList.size();
        StructurePumpHeadDischargeTableCoefficientSetComplexType[] mArray = new StructurePumpHeadDischargeTableCoefficientSetComplexType[size];

        for (int index = 0; index < size; ++index) {
            mArray[index] = (StructurePumpHeadDischargeTableCoefficientSetComplexType) this._coefficientSetList.get(index);
        }

        return mArray;
    }

    public int getCoefficientSetCount() {
        return this._coefficientSetList.size();
    }

    public StructurePumpHeadDischargeTableCoefficientSetFunctionsComplexType getCoefficientSetFunctions() {
        return this._coefficientSetFunctions;
    }

    public boolean isValid() {
        try {
            this.validate();
        } catch (ValidationException ex) {
            return false;
        }

        return true;
    }

    public void marshal(Writer out) throws MarshalException, ValidationException {
        Marshaller.marshal(this, out);
    }

    public void marshal(ContentHandler handler) throws IOException, MarshalException, ValidationException {
        Marshaller.marshal(this, handler);
    }

    public boolean removeCoefficientSet(StructurePumpHeadDischargeTableCoefficientSetComplexType vCoefficientSet) {
        // Uses equals to find and remove only the first matching entry; it returns false and
        // leaves the list unchanged when none matches.
        boolean removed = this._coefficientSetList.remove(vCoefficientSet);
        return removed;
    }

    public void setCoefficientReferenceGroup(CoefficientReferenceGroup coefficientReferenceGroup) {
        this._coefficientReferenceGroup = coefficientReferenceGroup;
    }

    public void setCoefficientSet(int index, StructurePumpHeadDischargeTableCoefficientSetComplexType vCoefficientSet) throws IndexOutOfBoundsException {
        // Replaces an entry without changing the size; as with the indexed getter, any index
        // outside 0 to size minus one ends in IndexOutOfBoundsException.
        if (index >= 0 && index <= this._coefficientSetList.size()) {
            this._coefficientSetList.set(index, vCoefficientSet);
        } else {
            throw new IndexOutOfBoundsException();
        }
    }

    public void setCoefficientSet(StructurePumpHeadDischargeTableCoefficientSetComplexType[] vCoefficientSetArray) {
        // The list is cleared before the array is read, so a null array throws
        // NullPointerException and leaves the list empty.
        this._coefficientSetList.clear();

        for (int i = 0; i < vCoefficientSetArray.length; ++i) {
            this._coefficientSetList.add(vCoefficientSetArray[i]);
        }

    }

    public void setCoefficientSetFunctions(StructurePumpHeadDischargeTableCoefficientSetFunctionsComplexType coefficientSetFunctions) {
        this._coefficientSetFunctions = coefficientSetFunctions;
    }

    public static StructurePumpHeadDischargeTableComplexTypeChoice unmarshalStructurePumpHeadDischargeTableComplexTypeChoice(Reader reader) throws MarshalException, ValidationException {
        return (StructurePumpHeadDischargeTableComplexTypeChoice) Unmarshaller.unmarshal(StructurePumpHeadDischargeTableComplexTypeChoice.class, reader);
    }

    public void validate() throws ValidationException {
        (new Validator()).validate(this);
    }
}
