/*
 * Carries the settings of one database export as a bean that Castor maps to and from XML:
 * connection settings, a user, a choice element, an export window with its time zone, and two
 * ordered lists of module-instance ids and filter ids. Code fills it through setters and add
 * methods, then writes it with marshal to a Writer or SAX ContentHandler, or rebuilds it from XML
 * with the static unmarshal method. Castor's Marshaller, Unmarshaller and Validator do all mapping
 * and checking, and isValid turns a ValidationException from validate into false.
 */
package nl.ixvodex.fews.castor;

import java.io.Reader;

import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.Unmarshaller;
import org.exolab.castor.xml.Validator;

public class RdbmsExportComplexType implements java.io.Serializable {
    
    private String _jdbcDriverClass;
    private String _jdbcConnectionString; 
    private String _user;
    
    /**
     * Holds whichever branch of the schema choice was set; it stays null until the setter or
     * unmarshalling fills it, and no method here checks which branch is present.
     */
    private RdbmsExportComplexTypeChoice _rdbmsExportComplexTypeChoice;
    
    private RelativePeriodComplexType _exportTimeWindow; 
    private String _exportTimeZone;
    
    /**
     * Both lists start empty with each object and no method reassigns them, so the count methods
     * give 0 and the array getters give empty arrays before anything is added; elements are stored
     * untyped and cast back on read.
     */
    private java.util.ArrayList _moduleInstanceList = new java.util.ArrayList();
    private java.util.ArrayList _filterList = new java.util.ArrayList();
      
      
    public RdbmsExportComplexType() {
        super();
    }

    public void addFilter(FilterIdComplexType vFilter)
        throws java.lang.IndexOutOfBoundsException
    {
        _filterList.add(vFilter);
    }

    /**
     * Inserts before the element now at index and shifts later ones up; ArrayList throws
     * IndexOutOfBoundsException for a negative index or one above the size, so on a two-element
     * list index 2 appends and index 3 fails.
     */
    public void addFilter(int index, FilterIdComplexType vFilter)
        throws java.lang.IndexOutOfBoundsException
    {
        _filterList.add(index, vFilter);
    }

    public void addModuleInstance(ModuleInstanceIdComplexType vModuleInstance)
        throws java.lang.IndexOutOfBoundsException
    {
        _moduleInstanceList.add(vModuleInstance);
    }

    public void addModuleInstance(int index, ModuleInstanceIdComplexType vModuleInstance)
        throws java.lang.IndexOutOfBoundsException
    {
        _moduleInstanceList.add(index, vModuleInstance);
    }

    
    public void clearFilter()
    {
        _filterList.clear();
    }

    public void clearModuleInstance()
    {
        _moduleInstanceList.clear();
    }

    public java.util.Enumeration enumerateFilter()
    {
        // Wraps an iterator over the live list, not a copy, so changing the filter list while
        // enumerating reaches that ArrayList iterator, which fails fast.
        return new org.exolab.castor.util.IteratorEnumeration(_filterList.iterator());
    }

    public java.util.Enumeration enumerateModuleInstance()
    {
        return new org.exolab.castor.util.IteratorEnumeration(_moduleInstanceList.iterator());
    }

    public RelativePeriodComplexType getExportTimeWindow()
    {
        return _exportTimeWindow;
    }

    public String getExportTimeZone()
    {
        return _exportTimeZone;
    }

    public FilterIdComplexType getFilter(int index)
        throws java.lang.IndexOutOfBoundsException
    {
        // A negative index throws here with no message; any other index goes to ArrayList.get,
        // which throws its own IndexOutOfBoundsException unless the index is below the size.
        if ((index < 0) || (index > _filterList.size())) {
            throw new IndexOutOfBoundsException();
        }
        
        return (FilterIdComplexType) _filterList.get(index);
    }

    public FilterIdComplexType[] getFilter()
    {
        int size = _filterList.size();
        // Copies into a new array sized to the current count, so writing into the returned array
        // leaves the list unchanged, though the elements themselves are shared.
        FilterIdComplexType[] mArray = new FilterIdComplexType[size];
        for (int index = 0; index < size; index++) {
            mArray[index] = (FilterIdComplexType) _filterList.get(index);
        }
        return mArray;
    }

    public int getFilterCount()
    {
        return _filterList.size();
    }

    public String getJdbcConnectionString()
    {
        return _jdbcConnectionString;
    }
    
    public String getJdbcDriverClass()
    {
        return _jdbcDriverClass;
    }
    
    public ModuleInstanceIdComplexType getModuleInstance(int index)
        throws java.lang.IndexOutOfBoundsException
    {
        if ((index < 0) || (index > _moduleInstanceList.size())) {
            throw new IndexOutOfBoundsException();
        }
        
        return (ModuleInstanceIdComplexType) _moduleInstanceList.get(index);
    }

    public ModuleInstanceIdComplexType[] getModuleInstance()
    {
        int size = _moduleInstanceList.size();
        ModuleInstanceIdComplexType[] mArray = new ModuleInstanceIdComplexType[size];
        for (int index = 0; index < size; index++) {
            mArray[index] = (ModuleInstanceIdComplexType) _moduleInstanceList.get(index);
        }
        return mArray;
    }

    public int getModuleInstanceCount()
    {
        return _moduleInstanceList.size();
    }

    public RdbmsExportComplexTypeChoice getRdbmsExportComplexTypeChoice()
    {
        return _rdbmsExportComplexTypeChoice;
    }

    public String getUser()
    {
        return _user;
    }

    public boolean isValid()
    {
        try {
            validate();
        } catch (org.exolab.castor.xml.ValidationException vex) {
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

    public boolean removeFilter(FilterIdComplexType vFilter)
    {
        // ArrayList.remove(Object) drops only the first element equal to vFilter and returns false
        // when none matches; later duplicates stay.
        boolean removed = _filterList.remove(vFilter);
        return removed;
    }
    
    public boolean removeModuleInstance(ModuleInstanceIdComplexType vModuleInstance)
    {
        boolean removed = _moduleInstanceList.remove(vModuleInstance);
        return removed;
    }
    
    public void setExportTimeWindow(RelativePeriodComplexType exportTimeWindow)
    {
        this._exportTimeWindow = exportTimeWindow;
    }
    
    public void setExportTimeZone(String exportTimeZone)
    {
        this._exportTimeZone = exportTimeZone;
    }
    
    public void setFilter(int index, FilterIdComplexType vFilter)
        throws java.lang.IndexOutOfBoundsException
    {
        if ((index < 0) || (index > _filterList.size())) {
            throw new IndexOutOfBoundsException();
        }
        // ArrayList.set replaces an existing slot only, throwing unless the index is below the
        // size, so the list never grows here; the replaced element is dropped.
        _filterList.set(index, vFilter);
    }

    public void setFilter(FilterIdComplexType[] filterArray)
    {
        // The list is cleared before the array is read, so a null array leaves the list empty and
        // then throws NullPointerException; null elements are copied as they are.
        _filterList.clear();
        for (int i = 0; i < filterArray.length; i++) {
            _filterList.add(filterArray[i]);
        }
    }

    public void setJdbcConnectionString(String jdbcConnectionString)
    {
        this._jdbcConnectionString = jdbcConnectionString;
    }
    
    public void setJdbcDriverClass(String jdbcDriverClass)
    {
        this._jdbcDriverClass = jdbcDriverClass;
    }
    
    public void setModuleInstance(int index, ModuleInstanceIdComplexType vModuleInstance)
        throws java.lang.IndexOutOfBoundsException
    {
        if ((index < 0) || (index > _moduleInstanceList.size())) {
            throw new IndexOutOfBoundsException();
        }
        _moduleInstanceList.set(index, vModuleInstance);
    }

    public void setModuleInstance(ModuleInstanceIdComplexType[] moduleInstanceArray)
    {
        _moduleInstanceList.clear();
        for (int i = 0; i < moduleInstanceArray.length; i++) {
            _moduleInstanceList.add(moduleInstanceArray[i]);
        }
    }

    
    public void setRdbmsExportComplexTypeChoice(RdbmsExportComplexTypeChoice rdbmsExportComplexTypeChoice)
    {
        this._rdbmsExportComplexTypeChoice = rdbmsExportComplexTypeChoice;
    }
    
    public void setUser(String user)
    {
        this._user = user;
    }

    public static RdbmsExportComplexType unmarshalRdbmsExportComplexType(Reader reader)
        throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException
    {
        // Castor reads XML from reader and builds a new instance, cast back from the Object it
        // returns; unreadable input surfaces as MarshalException, failed checks as
        // ValidationException.
        return (RdbmsExportComplexType) Unmarshaller.unmarshal(RdbmsExportComplexType.class, reader);
    }
    
    public void validate()
        throws org.exolab.castor.xml.ValidationException
    {
        // A fresh Validator checks this object on each call; isValid relies on a failure arriving
        // as ValidationException.
        Validator validator = new Validator();
        validator.validate(this);
    }

}
