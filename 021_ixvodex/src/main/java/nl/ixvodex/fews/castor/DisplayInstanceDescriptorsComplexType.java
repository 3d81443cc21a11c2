/*
 * Holds a version string and an ordered list of DisplayInstanceDescriptorComplexType items, and
 * moves the whole object to and from XML through Castor. All list methods work on the one
 * ArrayList made in the constructor. The array getter copies the list out, and the array setter
 * clears the list and refills it. validate runs a Castor Validator over the object, and isValid
 * turns its ValidationException into false. marshal and the static unmarshal method write and read
 * the XML through Castor's Marshaller and Unmarshaller.
 */
package nl.ixvodex.fews.castor;

import java.io.Reader;
import java.io.Serializable;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Enumeration;

import org.exolab.castor.util.IteratorEnumeration;
import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.Unmarshaller;
import org.exolab.castor.xml.Validator;
import org.xml.sax.ContentHandler;

public class DisplayInstanceDescriptorsComplexType implements Serializable {

    /**
     * Set to "1.0" by the constructor; setVersion can later replace it with any string, including
     * null.
     */
    private String _version;
    /**
     * Raw list of DisplayInstanceDescriptorComplexType; the typed getters cast each element back
     * on read, so any other object stored here would fail with ClassCastException there.
     */
    private ArrayList _displayInstanceDescriptorList;

    public DisplayInstanceDescriptorsComplexType()
    {
        super();
        setVersion("1.0");
        // Created here so count, enumerate and clear work on a freshly built object without a null
        // check.
        _displayInstanceDescriptorList = new ArrayList();
    } 

    public void addDisplayInstanceDescriptor(DisplayInstanceDescriptorComplexType vDisplayInstanceDescriptor)
        throws IndexOutOfBoundsException
    {
        _displayInstanceDescriptorList.add(vDisplayInstanceDescriptor);
    }

    public void addDisplayInstanceDescriptor(int index, DisplayInstanceDescriptorComplexType vDisplayInstanceDescriptor)
        throws IndexOutOfBoundsException
    {
        // ArrayList.add throws IndexOutOfBoundsException for an index below 0 or above the current
        // size; an index equal to the size appends.
        _displayInstanceDescriptorList.add(index, vDisplayInstanceDescriptor);
    }

    public void clearDisplayInstanceDescriptor()
    {
        _displayInstanceDescriptorList.clear();
    }

    public Enumeration enumerateDisplayInstanceDescriptor()
    {
        return new IteratorEnumeration(_displayInstanceDescriptorList.iterator());
    }

    public DisplayInstanceDescriptorComplexType getDisplayInstanceDescriptor(int index)
        throws IndexOutOfBoundsException
    {
        // An index equal to the size passes this check, but ArrayList.get then throws
        // IndexOutOfBoundsException for it; for a list of 3, index 3 still fails here.
        if ((index < 0) || (index > _displayInstanceDescriptorList.size())) {
            throw new IndexOutOfBoundsException();
        }
        return (DisplayInstanceDescriptorComplexType) _displayInstanceDescriptorList.get(index);
    }

    /**
     * Copies into a new array of exactly the current size, so changing the array leaves the list
     * as it was, though both share the same element objects.
     */
    public DisplayInstanceDescriptorComplexType[] getDisplayInstanceDescriptor()
    {
        int size = _displayInstanceDescriptorList.size();
        DisplayInstanceDescriptorComplexType[] mArray = new DisplayInstanceDescriptorComplexType[size];
        for (int index = 0; index < size; index++) {
            mArray[index] = (DisplayInstanceDescriptorComplexType) _displayInstanceDescriptorList.get(index);
        }
        return mArray;
    }

    public int getDisplayInstanceDescriptorCount()
    {
        return _displayInstanceDescriptorList.size();
    }

    public String getVersion()
    {
        return this._version;
    }

    /**
     * Only a ValidationException is caught and reported as false; any other runtime exception from
     * validate still reaches the caller.
     */
    public boolean isValid()
    {
        try {
            validate();
        }
        catch (org.exolab.castor.xml.ValidationException vex) {
            return false;
        }
        return true;
    }

    public void marshal(final Writer out)
        throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException
    {
        Marshaller.marshal(this, out);
    }

    public void marshal(final ContentHandler handler)
        throws java.io.IOException, org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException
    {
        Marshaller.marshal(this, handler);
    }

    public boolean removeDisplayInstanceDescriptor(DisplayInstanceDescriptorComplexType vDisplayInstanceDescriptor)
    {
        // Removes only the first element equal to the argument by equals and returns false when
        // none matches.
        boolean removed = _displayInstanceDescriptorList.remove(vDisplayInstanceDescriptor);
        return removed;
    }

    public void setDisplayInstanceDescriptor(int index, DisplayInstanceDescriptorComplexType vDisplayInstanceDescriptor)
        throws IndexOutOfBoundsException
    {
        // Same bound as the indexed getter; an index equal to the size is then refused by
        // ArrayList.set with IndexOutOfBoundsException.
        if ((index < 0) || (index > _displayInstanceDescriptorList.size())) {
            throw new IndexOutOfBoundsException();
        }
        _displayInstanceDescriptorList.set(index, vDisplayInstanceDescriptor);
    }

    public void setDisplayInstanceDescriptor(DisplayInstanceDescriptorComplexType[] displayInstanceDescriptorArray)
    {
        // The list is cleared before the loop, so a null array throws NullPointerException after
        // the old contents are already gone.
        _displayInstanceDescriptorList.clear();
        for (int i = 0; i < displayInstanceDescriptorArray.length; i++) {
            _displayInstanceDescriptorList.add(displayInstanceDescriptorArray[i]);
        }
    }

    public void setVersion(String version)
    {
        this._version = version;
    }

    public static nl.ixvodex.fews.castor.DisplayInstanceDescriptorsComplexType unmarshalDisplayInstanceDescriptorsComplexType(final Reader reader)
        throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException
    {
        return (nl.ixvodex.fews.castor.DisplayInstanceDescriptorsComplexType) Unmarshaller.unmarshal(nl.ixvodex.fews.castor.DisplayInstanceDescriptorsComplexType.class, reader);
    }

    public void validate()
        throws org.exolab.castor.xml.ValidationException
    {
        Validator validator = new Validator();
        validator.validate(this);
    }

}
