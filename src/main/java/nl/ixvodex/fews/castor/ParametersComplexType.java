/*
 * Root settings object that holds a version string, several optional nested groups, an optional
 * root parameter node and an ordered list of CSV file entries. The constructor presets the version
 * and creates the list, so a new instance has version "1.0" and zero CSV files. The CSV file
 * methods add, insert, replace, remove, clear and enumerate entries in that single list. The
 * nested groups are plain references that stay null until set. XML conversion and validation use
 * Castor's Marshaller, Unmarshaller and Validator.
 */
package nl.ixvodex.fews.castor;

import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.Unmarshaller;
import org.exolab.castor.xml.Validator;

public class ParametersComplexType implements java.io.Serializable {

    private String _version;
    private PersistentIdsCsvFilesGroup _persistentIdsCsvFilesGroup;
    private UnitConversionSequence _unitConversionSequence;
    private SpecialParametersSequence _specialParametersSequence;
    private TimeSeriesValueEnumerationsComplexType _enumerations;
    /**
     * Holds ParametersCsvFileComplexType entries in order; the constructor creates it, so the list
     * methods never see it null.
     */
    private java.util.ArrayList _parametersCsvFileList;
    private ParameterGroupsComplexType _parameterGroups;
    private ParameterNodeComplexType _parameterRootNode;

    public ParametersComplexType()
    {
        super();
        // Sets the default version, which stays until setVersion or unmarshalling replaces it.
        setVersion("1.0");
        this._parametersCsvFileList = new java.util.ArrayList();
    }

    public void addParametersCsvFile(ParametersCsvFileComplexType vParametersCsvFile)
            throws java.lang.IndexOutOfBoundsException
    {
        // Appends the entry at the end of the list, which fixes its position for the index getters
        // and the enumeration.
        this._parametersCsvFileList.add(vParametersCsvFile);
    }

    public void addParametersCsvFile(int index, ParametersCsvFileComplexType vParametersCsvFile)
            throws java.lang.IndexOutOfBoundsException
    {
        // Inserts at the index and shifts later entries right; for example, inserting at 1 into
        // [a, b] gives [a, x, b].
        this._parametersCsvFileList.add(index, vParametersCsvFile);
    }

    public void clearParametersCsvFile()
    {
        this._parametersCsvFileList.clear();
    }

    public java.util.Enumeration enumerateParametersCsvFile()
    {
        // Enumerates the live list, so changing the list while the Enumeration is in use raises
        // ConcurrentModificationException.
        return new org.exolab.castor.util.IteratorEnumeration(this._parametersCsvFileList.iterator());
    }

    public TimeSeriesValueEnumerationsComplexType getEnumerations()
    {
        return this._enumerations;
    }

    public ParameterGroupsComplexType getParameterGroups()
    {
        return this._parameterGroups;
    }

    public ParameterNodeComplexType getParameterRootNode()
    {
        return this._parameterRootNode;
    }

    public ParametersCsvFileComplexType getParametersCsvFile(int index)
            throws java.lang.IndexOutOfBoundsException
    {
        //-- check bounds for index
        if ((index < 0) || (index > this._parametersCsvFileList.size())) {
            throw new IndexOutOfBoundsException();
        }

        return (ParametersCsvFileComplexType) _parametersCsvFileList.get(index);
    }

    /**
     * Returns a new array filled in list order, so changing the array does not change the list,
     * although the elements are shared with it.
     */
    public ParametersCsvFileComplexType[] getParametersCsvFile() {

        int size = this._parametersCsvFileList.size();
        ParametersCsvFileComplexType[] mArray = new ParametersCsvFileComplexType[size];

        for (int index = 0; index < size; index++) {
            mArray[index] = (ParametersCsvFileComplexType) this._parametersCsvFileList.get(index);
        }

        return mArray;
    }

    public int getParametersCsvFileCount()
    {
        return this._parametersCsvFileList.size();
    }

    /**
     * Stays null until setPersistentIdsCsvFilesGroup or unmarshalling assigns it, as do the other
     * nested groups.
     */
    public PersistentIdsCsvFilesGroup getPersistentIdsCsvFilesGroup() {
        return _persistentIdsCsvFilesGroup;
    }

    public SpecialParametersSequence getSpecialParametersSequence()
    {
        return this._specialParametersSequence;
    }

    public UnitConversionSequence getUnitConversionSequence()
    {
        return this._unitConversionSequence;
    }

    public String getVersion()
    {
        return this._version;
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

    public boolean removeParametersCsvFile(ParametersCsvFileComplexType vParametersCsvFile)
    {
        // Removes the first equal entry, using equals, and returns false if none matches.
        boolean removed = _parametersCsvFileList.remove(vParametersCsvFile);
        return removed;
    }

    public void setEnumerations(TimeSeriesValueEnumerationsComplexType enumerations)
    {
        this._enumerations= enumerations;
    }

    public void setParameterGroups(ParameterGroupsComplexType parameterGroups)
    {
        this._parameterGroups= parameterGroups;
    }

    public void setParameterRootNode(ParameterNodeComplexType parameterRootNode)
    {
        this._parameterRootNode= parameterRootNode;
    }

    public void setParametersCsvFile(int index, ParametersCsvFileComplexType vParametersCsvFile)
            throws java.lang.IndexOutOfBoundsException
    {
        //-- check bounds for index
        if ((index < 0) || (index > this._parametersCsvFileList.size())) {
            throw new IndexOutOfBoundsException();
        }

        // Replaces the entry at the index and leaves the list size unchanged.
        this._parametersCsvFileList.set(index, vParametersCsvFile);
    }

    /**
     * Replaces the whole list with the array's contents. Because the list is cleared first, a null
     * array leaves it empty before NullPointerException is thrown.
     */
    public void setParametersCsvFile(ParametersCsvFileComplexType[] vParametersCsvFileArray)
    {
        //-- copy array
        _parametersCsvFileList.clear();

        for (int i = 0; i < vParametersCsvFileArray.length; i++) {
            this._parametersCsvFileList.add(vParametersCsvFileArray[i]);
        }
    }

    public void setPersistentIdsCsvFilesGroup(PersistentIdsCsvFilesGroup personistenIdsCsvFilesGroup) {
        this._persistentIdsCsvFilesGroup = personistenIdsCsvFilesGroup;
    }

    public void setSpecialParametersSequence(SpecialParametersSequence specialParametersSequence)
    {
        this._specialParametersSequence= specialParametersSequence;
    }

    public void setUnitConversionSequence(UnitConversionSequence unitConversionSequence)
    {
        this._unitConversionSequence= unitConversionSequence;
    }

    public void setVersion(String version)
    {
        this._version= version;
    }

    public static ParametersComplexType unmarshalParametersComplexType(java.io.Reader reader)
        throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException
    {
        // Castor builds the whole object from the reader's XML; values present in the XML replace
        // the constructor defaults, such as the version.
        return (ParametersComplexType) Unmarshaller.unmarshal(ParametersComplexType.class, reader);
    }

    public void validate()
            throws org.exolab.castor.xml.ValidationException
    {
        // A new Validator checks this object on each call; isValid wraps the same check and
        // returns a boolean.
        Validator validate = new Validator();
        validate.validate(this);
    }
}
