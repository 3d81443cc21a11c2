/*
 * Holds an ordered list of config-file entries for a region as a Castor-bound bean, with
 * list-style methods to add, insert, replace, remove, enumerate and copy out entries. The object
 * is written as XML through marshal or rebuilt from XML through the static unmarshal method, and
 * Castor's Validator decides what validate and isValid report.
 */
package nl.ixvodex.fews.castor;

import java.io.Reader;

import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.Unmarshaller;
import org.exolab.castor.xml.Validator;

public class RegionConfigFileComplexType implements java.io.Serializable {

    private java.util.ArrayList _regionConfigFileList;


    public RegionConfigFileComplexType() 
    {
        super();
        // Created in the constructor and never reassigned, so every method may use the list
        // without a null check; a new object has zero entries.
        _regionConfigFileList = new java.util.ArrayList();
    }

    public void addRegionConfigFile(ConfigFileComplexType vRegionConfigFile)
        throws java.lang.IndexOutOfBoundsException
    {
        _regionConfigFileList.add(vRegionConfigFile);
    }

    public void addRegionConfigFile(int index, ConfigFileComplexType vRegionConfigFile)
        throws java.lang.IndexOutOfBoundsException
    {
        // Inserting at index shifts later entries up; ArrayList accepts 0 through the size, so on
        // a three-entry list index 3 appends and index 4 throws IndexOutOfBoundsException.
        _regionConfigFileList.add(index, vRegionConfigFile);
    }

    public void clearRegionConfigFile()
    {
        _regionConfigFileList.clear();
    }

    public java.util.Enumeration enumerateRegionConfigFile()
    {
        return new org.exolab.castor.util.IteratorEnumeration(_regionConfigFileList.iterator());
    }

    public ConfigFileComplexType getRegionConfigFile(int index)
        throws java.lang.IndexOutOfBoundsException
    {
        
        // Negative indexes throw here; larger ones are left to ArrayList.get, which throws when
        // the index is not below the size.
        if ((index < 0) || (index > _regionConfigFileList.size())) {
            throw new IndexOutOfBoundsException();
        }
        
        return (ConfigFileComplexType) _regionConfigFileList.get(index);
    }

    public ConfigFileComplexType[] getRegionConfigFile()
    {
        int size = _regionConfigFileList.size();
        // The returned array is a snapshot sized to the count at call time, so later adds do not
        // show up in it.
        ConfigFileComplexType[] mArray = new ConfigFileComplexType[size];
        for (int index = 0; index < size; index++) {
            mArray[index] = (ConfigFileComplexType) _regionConfigFileList.get(index);
        }
        return mArray;
    }

    public int getRegionConfigFileCount()
    {
        return _regionConfigFileList.size();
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

    public boolean removeRegionConfigFile(ConfigFileComplexType vRegionConfigFile)
    {
        // Matches by equals and removes only the first match, returning whether any was found.
        boolean removed = _regionConfigFileList.remove(vRegionConfigFile);
        return removed;
    }
    
    public void setRegionConfigFile(int index, ConfigFileComplexType vRegionConfigFile)
        throws java.lang.IndexOutOfBoundsException
    {
        // check bounds for index
        if ((index < 0) || (index > _regionConfigFileList.size())) {
            throw new IndexOutOfBoundsException();
        }
        _regionConfigFileList.set(index, vRegionConfigFile);
    }

    public void setRegionConfigFile(ConfigFileComplexType[] regionConfigFileArray)
    {
        //-- copy array
        _regionConfigFileList.clear();
        // Runs after the clear, so the list ends holding exactly the array's entries in the
        // array's order, duplicates included.
        for (int i = 0; i < regionConfigFileArray.length; i++) {
                _regionConfigFileList.add(regionConfigFileArray[i]);
        }
    }

    public static RegionConfigFileComplexType unmarshalRegionConfigFileComplexType(
            Reader reader)
        throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException
    {
        // Castor creates the instance and fills it from the XML; the result is cast from Object to
        // this class.
        return (RegionConfigFileComplexType) Unmarshaller.unmarshal(
                RegionConfigFileComplexType.class, reader);
    }
    
    public void validate()
        throws org.exolab.castor.xml.ValidationException
    {
        Validator validator = new Validator();
        validator.validate(this);
    }

}
