/*
 * Holds an ordered list of session keys, with accessors to append or insert, replace, remove,
 * clear, read, copy out and enumerate the entries. Marshalling, unmarshalling and validation are
 * delegated to Castor. Because the list is a raw ArrayList, the casts in the getters depend on the
 * accessors adding only FewsSessionKeyComplexType values.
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

public class UsedFewsSessions implements Serializable {
    /**
     * Created once and never reassigned, only cleared and refilled, so enumerations always iterate
     * this same list.
     */
    private ArrayList _fewsSessionList = new ArrayList();

    public void addFewsSession(FewsSessionKeyComplexType fewsSession) throws IndexOutOfBoundsException {
        _fewsSessionList.add(fewsSession);

    }

    /**
     * Inserts and shifts later entries right; ArrayList throws when index is below 0 or above the
     * size.
     */
    public void addFewsSession(int index, FewsSessionKeyComplexType fewsSession) throws IndexOutOfBoundsException {
        _fewsSessionList.add(index, fewsSession);
    }

    public void clearFewsSession() {
        _fewsSessionList.clear();
    }

    /**
     * Enumerates the live list, so modifying it during enumeration makes the next step fail fast.
     */
    public Enumeration enumerateFewsSession() {
        return new IteratorEnumeration(_fewsSessionList.iterator());
    }

    public FewsSessionKeyComplexType getFewsSession(int index) throws IndexOutOfBoundsException {
        if (index < 0 || index > _fewsSessionList.size()) {
            throw new IndexOutOfBoundsException();
        }

        return (FewsSessionKeyComplexType) _fewsSessionList.get(index);
    }

    /**
     * Returns a fresh array on each call, and a zero-length array rather than null when the list
     * is empty. The element objects are shared with the list.
     */
    public FewsSessionKeyComplexType[] getFewsSession() {
        int size = _fewsSessionList.size();
        FewsSessionKeyComplexType[] fewsSessionArray = new FewsSessionKeyComplexType[size];
        for (int i = 0; i < size; i++) {
            fewsSessionArray[i] = (FewsSessionKeyComplexType) _fewsSessionList.get(i);
        }
        return fewsSessionArray;
    }

    public int getFewsSessionCount() {
        return _fewsSessionList.size();
    }

    public boolean isValid() {
        try {
            validate();
        } catch (ValidationException vex) {
            return false;
        }
        return true;
    }

    public void marshal(Writer out) throws org.exolab.castor.xml.MarshalException, ValidationException {
        Marshaller.marshal(this, out);
    }

    public void marshal(ContentHandler handler) throws IOException, MarshalException, ValidationException {
        Marshaller.marshal(this, handler);
    }

    /**
     * Matches by equals and removes only the first equal entry; returns false when there is none.
     */
    public boolean removeFewsSession(FewsSessionKeyComplexType vFewsSession) {
        boolean removed = _fewsSessionList.remove(vFewsSession);
        return removed;
    }

    public void setFewsSession(int index, FewsSessionKeyComplexType vFewsSession) throws IndexOutOfBoundsException {
        if (index < 0 || index > _fewsSessionList.size()) {
            throw new IndexOutOfBoundsException();
        }
        _fewsSessionList.set(index, vFewsSession);
    }

    /**
     * Clears first so the list ends up mirroring the array exactly. A null array throws after the
     * list has already been emptied.
     */
    public void setFewsSession(FewsSessionKeyComplexType[] fewsSessionArray) {
        _fewsSessionList.clear();

        for (int i = 0; i < fewsSessionArray.length; i++) {
            _fewsSessionList.add(fewsSessionArray[i]);
        }
    }

    /**
     * Builds a new instance from the reader's XML; malformed or invalid input surfaces as
     * MarshalException or ValidationException.
     */
    public static UsedFewsSessions unmarshalUsedFewsSessions(Reader reader) throws MarshalException, ValidationException {
        return (UsedFewsSessions) Unmarshaller.unmarshal(UsedFewsSessions.class, reader);
    }

    /**
     * A fresh Validator checks this object against its descriptor each time; isValid reports the
     * same outcome as a boolean.
     */
    public void validate() throws ValidationException {
        Validator validator = new Validator();
        validator.validate(this);
    }
}
