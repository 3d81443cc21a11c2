/*
 * Holds an ordered list of custom color key objects and converts it to and from XML with Castor.
 * An instance initializer creates the list. Every add, insert, replace, remove, clear, enumeration
 * and array copy works on that one list, so element order follows insertion and index operations.
 * Validation and marshalling are handed to Castor.
 */
package nl.ixvodex.fews.castor;

import java.util.ArrayList;
import java.util.Enumeration;

import org.exolab.castor.xml.MarshalException;
import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.Unmarshaller;
import org.exolab.castor.xml.ValidationException;
import org.exolab.castor.xml.Validator;

public class CustomColorKeysComplexType implements java.io.Serializable
{

    private ArrayList _keyList;

    {
        // Created here so every instance, including those Castor builds, has a list before any
        // accessor runs.
        this._keyList = new ArrayList();
    }

    public CustomColorKeysComplexType()
    {
        super();
    }

    public void addKey(final CustomColorKeyComplexType vKey)
            throws IndexOutOfBoundsException
    {
        // Appends at the end; duplicates and null are accepted.
        this._keyList.add(vKey);
    }

    public void addKey(final int index,
            final CustomColorKeyComplexType vKey)
            throws IndexOutOfBoundsException
    {
        // Inserts before the key now at index; for example, [k1, k3] with add(1, k2) gives [k1,
        // k2, k3].
        this._keyList.add(index,vKey);
    }

    public void clearKey()
    {
        this._keyList.clear();
    }

    public Enumeration enumerateKey()
    {
        // Returns a live view; changing the list while enumerating makes the next step fail.
        return new org.exolab.castor.util.IteratorEnumeration(this._keyList
                .iterator());
    }

    public CustomColorKeyComplexType getKey(final int index)
            throws IndexOutOfBoundsException
    {
        // A negative index is rejected here; any other index goes straight to the list.
        if (index >= 0 && index <= this._keyList.size()) {
            return (CustomColorKeyComplexType)_keyList.get(index);
        } else {
            throw new IndexOutOfBoundsException();
        }
    }

    public CustomColorKeyComplexType[] getKey()
    {
        final int size = this._keyList.size();
        // The array is new but its elements are the same key objects, so editing a key through the
        // array also changes the key held in the list.
        final CustomColorKeyComplexType[] mArray = new CustomColorKeyComplexType[size];
        for (int index = 0; index < size; index++) {
            mArray[index] = (CustomColorKeyComplexType)this._keyList.get(index);
        }
        return mArray;
    }

    public int getKeyCount()
    {
        return this._keyList.size();
    }

    public boolean isValid()
    {
        try {
            // Turns the checked exception into a boolean and drops the failure detail.
            validate();
        } catch (ValidationException vex) {
            return false;
        }
        return true;
    }

    public void marshal(final java.io.Writer out) throws MarshalException,
            ValidationException
    {
        Marshaller.marshal(this,out);
    }

    public void marshal(final org.xml.sax.ContentHandler handler)
            throws java.io.IOException, MarshalException, ValidationException
    {
        Marshaller.marshal(this,handler);
    }

    public boolean removeKey(final CustomColorKeyComplexType vKey)
    {
        // Matches with the key's equals method; if that class does not override equals, only the
        // same instance matches. Only the first match is removed.
        return _keyList.remove(vKey);
    }

    public void setKey(final int index,
            final CustomColorKeyComplexType vKey)
            throws IndexOutOfBoundsException
    {
        if (index >= 0 && index <= this._keyList.size()) {
            // Replaces the key in place without changing the count.
            this._keyList.set(index,vKey);
        } else {
            throw new IndexOutOfBoundsException();
        }
    }

    public void setKey(final CustomColorKeyComplexType[] vKeyArray)
    {
        // Clears before copying, so the array fully replaces the list; a null array throws after
        // the clear and leaves the list empty.
        this._keyList.clear();
        for (int i = 0; i < vKeyArray.length; i++) {
            this._keyList.add(vKeyArray[i]);
        }
    }

    public static nl.ixvodex.fews.castor.CustomColorKeysComplexType unmarshalCustomColorKeysComplexType(
            final java.io.Reader reader)
            throws MarshalException, ValidationException
    {
        // Castor builds and fills a new instance from the XML; the cast is needed because
        // unmarshal returns Object.
        return (nl.ixvodex.fews.castor.CustomColorKeysComplexType)Unmarshaller.unmarshal(nl.ixvodex.fews.castor.CustomColorKeysComplexType.class,
                reader);
    }

    public void validate()
            throws ValidationException
    {
        // Checks this object and its keys against the constraints in the Castor class descriptor
        // and throws ValidationException on failure.
        final Validator validator = new Validator();
        validator.validate(this);
    }
}
