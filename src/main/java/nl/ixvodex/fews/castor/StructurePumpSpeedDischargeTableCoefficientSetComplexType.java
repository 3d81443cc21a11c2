/*
 * Represents one speed-discharge coefficient set for a pump structure, extending the common
 * coefficient set base with an ordered list of table records. Records enter through the add
 * methods or by replacing the whole list from an array. They leave through indexed access, an
 * array copy or an enumeration over the live list. Marshal, unmarshal and validate pass the object
 * to Castor, and the matching descriptor requires at least one record.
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

public class StructurePumpSpeedDischargeTableCoefficientSetComplexType extends CoefficientSetBaseComplexType implements Serializable {
    /**
     * Records in table order; the order they are added in is the order the getters return.
     */
    private java.util.ArrayList _speedDischargeTableRecordList = new java.util.ArrayList();

    public StructurePumpSpeedDischargeTableCoefficientSetComplexType() {
    }

    public void addSpeedDischargeTableRecord(StructurePumpSpeedDischargeTableRecordComplexType vSpeedDischargeTableRecord) throws IndexOutOfBoundsException {
        this._speedDischargeTableRecordList.add(vSpeedDischargeTableRecord);
    }

    /**
     * The index must lie between 0 and the current size, and index equal to size appends; with two
     * records, index 2 adds a third at the end.
     */
    public void addSpeedDischargeTableRecord(int index, StructurePumpSpeedDischargeTableRecordComplexType vSpeedDischargeTableRecord) throws IndexOutOfBoundsException {
        this._speedDischargeTableRecordList.add(index, vSpeedDischargeTableRecord);
    }

    public void clearSpeedDischargeTableRecord() {
        this._speedDischargeTableRecordList.clear();
    }

    /**
     * The enumeration is backed by the list itself, so changing the list during enumeration makes
     * it throw ConcurrentModificationException.
     */
    public Enumeration enumerateSpeedDischargeTableRecord() {
        return new IteratorEnumeration(this._speedDischargeTableRecordList.iterator());
    }

    public StructurePumpSpeedDischargeTableRecordComplexType getSpeedDischargeTableRecord(int index) throws IndexOutOfBoundsException {
        // Index equal to size passes this check, and ArrayList.get then throws
        // IndexOutOfBoundsException, so valid indexes run from 0 to size minus one.
        if (index >= 0 && index <= this._speedDischargeTableRecordList.size()) {
            return (StructurePumpSpeedDischargeTableRecordComplexType) this._speedDischargeTableRecordList.get(index);
        } else {
            throw new IndexOutOfBoundsException();
        }
    }

    /**
     * Copies into a new array of exactly the list size; an empty list gives a zero-length array,
     * not null.
     */
    public StructurePumpSpeedDischargeTableRecordComplexType[] getSpeedDischargeTableRecord() {
        int size = this._speedDischargeTableRecordList.size();
        StructurePumpSpeedDischargeTableRecordComplexType[] mArray = new StructurePumpSpeedDischargeTableRecordComplexType[size];

        for (int index = 0; index < size; ++index) {
            mArray[index] = (StructurePumpSpeedDischargeTableRecordComplexType) this._speedDischargeTableRecordList.get(index);
        }

        return mArray;
    }

    public int getSpeedDischargeTableRecordCount() {
        return this._speedDischargeTableRecordList.size();
    }

    public boolean isValid() {
        // Turns a ValidationException from validate into false; runtime exceptions from validation
        // are not caught.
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

    public boolean removeSpeedDischargeTableRecord(StructurePumpSpeedDischargeTableRecordComplexType vSpeedDischargeTableRecord) {
        // Uses equals to find the first matching record; later duplicates stay, and false means
        // nothing changed.
        boolean removed = this._speedDischargeTableRecordList.remove(vSpeedDischargeTableRecord);
        return removed;
    }

    public void setSpeedDischargeTableRecord(int index, StructurePumpSpeedDischargeTableRecordComplexType vSpeedDischargeTableRecord) throws IndexOutOfBoundsException {
        // Same bounds as the indexed getter: replacement keeps the size, and index equal to size
        // throws from ArrayList.set.
        if (index >= 0 && index <= this._speedDischargeTableRecordList.size()) {
            this._speedDischargeTableRecordList.set(index, vSpeedDischargeTableRecord);
        } else {
            throw new IndexOutOfBoundsException();
        }
    }

    public void setSpeedDischargeTableRecord(StructurePumpSpeedDischargeTableRecordComplexType[] vSpeedDischargeTableRecordArray) {
        // Clearing happens first, so a null array leaves the list empty and then throws
        // NullPointerException; null elements inside the array are stored as they are.
        this._speedDischargeTableRecordList.clear();

        for (int i = 0; i < vSpeedDischargeTableRecordArray.length; ++i) {
            this._speedDischargeTableRecordList.add(vSpeedDischargeTableRecordArray[i]);
        }

    }

    public static StructurePumpSpeedDischargeTableCoefficientSetComplexType unmarshalStructurePumpSpeedDischargeTableCoefficientSetComplexType(Reader reader) throws MarshalException, ValidationException {
        return (StructurePumpSpeedDischargeTableCoefficientSetComplexType) Unmarshaller.unmarshal(StructurePumpSpeedDischargeTableCoefficientSetComplexType.class, reader);
    }

    /**
     * Castor's Validator checks this object against the constraints its descriptor declares,
     * including the minimum of one record.
     */
    public void validate() throws ValidationException {
        (new Validator()).validate(this);
    }
}
