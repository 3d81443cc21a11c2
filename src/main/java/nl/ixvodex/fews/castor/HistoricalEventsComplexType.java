/*
 * Holds an ordered list of HistoricalEventsComplexTypeChoice entries plus a version string, and
 * provides Castor-style accessors, XML marshalling, unmarshalling and validation. The constructor
 * sets the version and creates the list, so both are ready before any other call. Entries are
 * added, inserted, replaced, removed or replaced in bulk, and read by index, as an array copy, or
 * through an enumeration. Marshal and unmarshal hand the whole object to Castor, while isValid
 * reports the outcome of validate as a boolean.
 */
package nl.ixvodex.fews.castor;

import java.util.ArrayList;

import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.Unmarshaller;
import org.exolab.castor.xml.Validator;

/**
 * 
 * Grouping element to support a list of historical events of possibly different type. 
 * Currently either HistoricalEvents or HistoricalEventSets are allowed. 
 */
public class HistoricalEventsComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    /**
     * internal content storage
     */
    private java.util.ArrayList _historicalEventsComplexTypeChoiceList;

    /**
     * File version.
     */
    private java.lang.String _version = "1.0";


      //----------------/
     //- Constructors -/
    //----------------/

    public HistoricalEventsComplexType() 
     {
        super();
        // A new instance reports version 1.0 until setVersion replaces it; setVersion stores any
        // string, null included.
        setVersion("1.0");
        // Created here so every list method can use the list directly; a fresh instance has zero
        // entries.
        _historicalEventsComplexTypeChoiceList = new ArrayList();
    }


      //-----------/
     //- Methods -/
    //-----------/

    public void addHistoricalEventsComplexTypeChoice(HistoricalEventsComplexTypeChoice vHistoricalEventsComplexTypeChoice)
        throws java.lang.IndexOutOfBoundsException
    {
        _historicalEventsComplexTypeChoiceList.add(vHistoricalEventsComplexTypeChoice);
    }

    public void addHistoricalEventsComplexTypeChoice(int index, HistoricalEventsComplexTypeChoice vHistoricalEventsComplexTypeChoice)
        throws java.lang.IndexOutOfBoundsException
    {
        // Inserting shifts the entry at index and all later ones one place right; valid indices
        // run from 0 to the size inclusive, e.g. 0 to 2 for two entries.
        _historicalEventsComplexTypeChoiceList.add(index, vHistoricalEventsComplexTypeChoice);
    }

    public void clearHistoricalEventsComplexTypeChoice()
    {
        // Empties the list but leaves the version untouched.
        _historicalEventsComplexTypeChoiceList.clear();
    }

    /**
     * Method enumerate.Returns an enumeration of all the
     * nl.ixvodex.fews.castor.HistoricalEventsComplexTypeChoice elements
     * 
     * @return an Enumeration over all
     * nl.ixvodex.fews.castor.HistoricalEventsComplexTypeChoice elements
     */
    public java.util.Enumeration enumerateHistoricalEventsComplexTypeChoice()
    {
        // Enumerates the live list, so adding or removing entries before the enumeration ends
        // causes ConcurrentModificationException on the next element.
        return new org.exolab.castor.util.IteratorEnumeration(_historicalEventsComplexTypeChoiceList.iterator());
    }

    public HistoricalEventsComplexTypeChoice getHistoricalEventsComplexTypeChoice(int index)
        throws java.lang.IndexOutOfBoundsException
    {
        //-- check bounds for index
        if ((index < 0) || (index > _historicalEventsComplexTypeChoiceList.size()))
        {
            // Thrown for negative indices or indices above the size; an index equal to the size
            // passes this check and the following get throws IndexOutOfBoundsException instead, so
            // callers see the same exception type either way.
            throw new IndexOutOfBoundsException();
        }
        
        return (HistoricalEventsComplexTypeChoice) _historicalEventsComplexTypeChoiceList.get(index);
    }

    public HistoricalEventsComplexTypeChoice[] getHistoricalEventsComplexTypeChoice()
    {
        int size = _historicalEventsComplexTypeChoiceList.size();
        // Fresh array sized to the current count; changing it does not change the list, although
        // it shares the element objects.
        HistoricalEventsComplexTypeChoice[] mArray = new HistoricalEventsComplexTypeChoice[size];
        for (int index = 0; index < size; index++) {
            mArray[index] = (HistoricalEventsComplexTypeChoice) _historicalEventsComplexTypeChoiceList.get(index);
        }
        return mArray;
    }

    /**
     * Method getHistoricalEventsComplexTypeChoiceCount.Returns the
     * number of elements in the collection of
     * nl.ixvodex.fews.castor.HistoricalEventsComplexTypeChoice
     * elements.
     * 
     * @return the size of the collection of
     * nl.ixvodex.fews.castor.HistoricalEventsComplexTypeChoice
     * elements
     */
    public int getHistoricalEventsComplexTypeChoiceCount()
    {
        return _historicalEventsComplexTypeChoiceList.size();
    }

    /**
     * File version.
     * 
     * @return the value of field 'Version'.
     */
    public java.lang.String getVersion()
    {
        return this._version;
    }

    /**
     * Method isValid.
     * 
     * @return true if this object is valid according to the schema
     */
    public boolean isValid()
    {
        try {
            validate();
        } catch (org.exolab.castor.xml.ValidationException vex) {
            // Only ValidationException is mapped to false; any other exception from validate
            // propagates.
            return false;
        }
        return true;
    }

    public void marshal(java.io.Writer out)
        throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException
    {
        Marshaller.marshal(this, out);
    }

    public void marshal(org.xml.sax.ContentHandler handler)
        throws java.io.IOException, org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException
    {
        Marshaller.marshal(this, handler);
    }

    public boolean removeHistoricalEventsComplexTypeChoice(HistoricalEventsComplexTypeChoice vHistoricalEventsComplexTypeChoice)
    {
        // Removes only the first entry equal to the argument, shifting later ones left; returns
        // false and changes nothing when no entry matches.
        boolean removed = _historicalEventsComplexTypeChoiceList.remove(vHistoricalEventsComplexTypeChoice);
        return removed;
    }

    public void setHistoricalEventsComplexTypeChoice(int index, HistoricalEventsComplexTypeChoice vHistoricalEventsComplexTypeChoice)
        throws java.lang.IndexOutOfBoundsException
    {
        //-- check bounds for index
        if ((index < 0) || (index > _historicalEventsComplexTypeChoiceList.size()))
        {
            throw new IndexOutOfBoundsException();
        }
        // Overwrites in place, keeping the size; with three entries, index 1 replaces the middle
        // one.
        _historicalEventsComplexTypeChoiceList.set(index, vHistoricalEventsComplexTypeChoice);
    }

    public void setHistoricalEventsComplexTypeChoice(HistoricalEventsComplexTypeChoice[] historicalEventsComplexTypeChoiceArray)
    {
        //-- copy array
        _historicalEventsComplexTypeChoiceList.clear();
        
        // The clear above runs first, so a null array leaves the list empty before length throws
        // NullPointerException; null elements in the array are copied as they are.
        for (int i = 0; i < historicalEventsComplexTypeChoiceArray.length; i++) {
            _historicalEventsComplexTypeChoiceList.add(historicalEventsComplexTypeChoiceArray[i]);
        }
    }

    /**
     * File version.
     * 
     * @param version the value of field 'version'.
     */
    public void setVersion(java.lang.String version)
    {
        this._version = version;
    }

    public static nl.ixvodex.fews.castor.HistoricalEventsComplexType unmarshalHistoricalEventsComplexType(java.io.Reader reader)
        throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException
    {
        // Castor creates and fills a new instance from the XML in reader; the cast matches the
        // class passed in.
        return (nl.ixvodex.fews.castor.HistoricalEventsComplexType) Unmarshaller.unmarshal(nl.ixvodex.fews.castor.HistoricalEventsComplexType.class, reader);
    }

    public void validate()
        throws org.exolab.castor.xml.ValidationException
    {
        Validator validator = new Validator();
        validator.validate(this);
    }

}
