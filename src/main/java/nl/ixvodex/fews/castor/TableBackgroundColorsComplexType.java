/*
 * Holds an optional time-zone string and an ordered list of TableBackgroundColorComplexType
 * entries, and moves that object to and from XML through Castor. Callers fill it through the add
 * and set methods or get one from unmarshalTableBackgroundColorsComplexType, then read it back by
 * index, as an array copy or as an enumeration. validate, isValid and both marshal methods hand
 * the whole current object to Castor. The list is the only collection state; it is created in the
 * constructor, and neither duplicates nor null entries are rejected.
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

public class TableBackgroundColorsComplexType implements Serializable {
    private String _timeZone;

    /**
     * Raw-typed backing list, so every read casts the entry back to
     * TableBackgroundColorComplexType.
     */
    private ArrayList _backgroundList;


      public TableBackgroundColorsComplexType() {
        super();
        // Creating the list here lets every list method use it without a null check; a new
        // instance has zero entries and a null time zone.
        _backgroundList = new ArrayList();
      }

        public void addBackground(TableBackgroundColorComplexType vBackground)
            throws IndexOutOfBoundsException {
            _backgroundList.add(vBackground);
        }

        public void addBackground(int index,TableBackgroundColorComplexType vBackground)
            throws IndexOutOfBoundsException {
            // Inserts before the entry now at index and shifts later entries right; ArrayList
            // accepts 0 through the current count, so with 3 entries index 3 appends and index 4
            // throws.
            _backgroundList.add(index, vBackground);
        }

        public void clearBackground() {
            _backgroundList.clear();
        }

        public Enumeration enumerateBackground() {
            // The enumeration walks the live list, so adding or removing entries while it is in
            // use makes the ArrayList iterator fail with ConcurrentModificationException.
            return new IteratorEnumeration(_backgroundList.iterator());
        }

        public TableBackgroundColorComplexType getBackground(int index) throws IndexOutOfBoundsException {
            // Negative indexes and indexes at or past the count end in IndexOutOfBoundsException,
            // either from this check or from ArrayList.get.
            if (index >= 0 && index <= _backgroundList.size()) {
                return (TableBackgroundColorComplexType)_backgroundList.get(index);
            } else {
                throw new IndexOutOfBoundsException();
            }
        }

        public TableBackgroundColorComplexType[] getBackground() {
            int size = _backgroundList.size();
            // A new array sized to the current count is filled in list order; resizing it leaves
            // the list alone, though its elements are the same objects the list holds, and an
            // empty list gives a zero-length array.
            TableBackgroundColorComplexType[] backgroundArray = new TableBackgroundColorComplexType[size];
            for (int index = 0; index < size; index++) {
                backgroundArray[index] = (TableBackgroundColorComplexType)_backgroundList.get(index);
            }
            return backgroundArray;
        }

        public int getBackgroundCount() {
            return _backgroundList.size();
        }

        public String getTimeZone() {
            return _timeZone;
        }

        public boolean isValid() {
            // Only ValidationException is turned into false; runtime exceptions raised during
            // validation still propagate.
            try {
                validate();
            } catch (ValidationException vex) {
                return false;
            }
            return true;
        }

        public void marshal(Writer out)
            throws MarshalException, ValidationException {
            Marshaller.marshal(this, out);
        }

        public void marshal(ContentHandler handler)
            throws IOException, MarshalException, ValidationException {
            Marshaller.marshal(this, handler);
        }

        public boolean removeBackground(TableBackgroundColorComplexType vBackground) {
            // ArrayList.remove matches with equals and drops only the first match, returning false
            // when no entry matched.
            boolean removed = _backgroundList.remove(vBackground);
            return removed;
        }

        public void setBackground(int index,TableBackgroundColorComplexType vBackground)
            throws IndexOutOfBoundsException {
            if (index >= 0 && index <= _backgroundList.size()) {
                _backgroundList.set(index, vBackground);
            } else {
                throw new IndexOutOfBoundsException();
            }
        }

        public void setBackground(TableBackgroundColorComplexType[] backgroundArray) {
            // The list is cleared before copying, so a null array empties the list and then throws
            // NullPointerException; entries are copied in array order.
            _backgroundList.clear();
            for (int i = 0; i < backgroundArray.length; i++) {
                _backgroundList.add(backgroundArray[i]);
            }
        }

        public void setTimeZone(String timeZone) {
            this._timeZone = timeZone;
        }

        public static TableBackgroundColorsComplexType unmarshalTableBackgroundColorsComplexType(Reader reader)
            throws MarshalException, ValidationException {
            // Castor builds the instance from the XML read from reader, and the cast relies on it
            // returning the class it was asked for.
            return (TableBackgroundColorsComplexType) Unmarshaller.unmarshal(TableBackgroundColorsComplexType.class, reader);
        }

        public void validate()
            throws ValidationException {
            // A fresh Validator is made on each call and throws ValidationException when the
            // object fails Castor's checks.
            Validator validator = new Validator();
            validator.validate(this);
        }
}
