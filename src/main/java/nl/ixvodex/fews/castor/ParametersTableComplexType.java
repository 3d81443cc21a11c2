/*
 * Holds the name of a database table and the names of its parameter columns, an ordered list of
 * DatabaseAttributeComplexType entries and an optional ParametersTableComplexTypeSequence, and
 * moves all of it to and from XML through Castor. Callers fill it either through the setters or
 * through unmarshalParametersTableComplexType, then read the column names back through the
 * getters. The string fields stay null until set. No setter checks its input; the Castor
 * Validator, run by validate and isValid, checks the object as a whole. marshal writes the current
 * state, so the attributes present at the time of the call are the ones that appear in the output.
 */
package nl.ixvodex.fews.castor;

import java.util.ArrayList;

import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.Unmarshaller;

/**
 * Table column names for parameters table. This table should
 * map all columns but is not restricted to those.
 */
public class ParametersTableComplexType implements java.io.Serializable {

    /**
     * Table name
     */
    private String _table;

    /**
     * Key column
     */
    private String _keyColumn;

    /**
     * Id column
     */
    private String _idColumn;

    /**
     * PersistentId column
     */
    private String _persistentIdColumn;

    /**
     * Name column
     */
    private String _nameColumn;

    /**
     * Short name column
     */
    private String _shortNameColumn;

    /**
     * Description column
     */
    private String _descriptionColumn;

    /**
     * Parameter group key column
     */
    private String _parameterGroupKeyColumn;

    /**
     * Value resolution column
     */
    private String _valueResolutionColumn;

    /**
     * Allow missing values in time series column
     */
    private String _allowMissingColumn;

    /**
     * Sequence of columns to map additional to the core database.
     */
    private ParametersTableComplexTypeSequence _parametersTableComplexTypeSequence;

    /**
     * Cell method column
     */
    private String _cellMethodColumn;

    /**
     * Vertical positive direction column
     */
    private String _verticalPositiveDirectionColumn;

    /**
     * Ordered list of DatabaseAttributeComplexType entries that every attribute method goes
     * through; the constructor creates it, so it is never null on a constructed object.
     */
    private java.util.ArrayList _attributeList;


    public ParametersTableComplexType()
    {
        super();
        // Starting with an empty list lets add, count and enumerate work before any attribute is
        // set.
        _attributeList = new ArrayList();
    }

    /**
     * Appends after any attributes already present; duplicates and null are stored as given.
     */
    public void addAttribute(DatabaseAttributeComplexType vAttribute)
            throws java.lang.IndexOutOfBoundsException
    {
        _attributeList.add(vAttribute);
    }

    /**
     * Inserts at index and shifts later entries one place right; index may run from 0 to the
     * current count, so with 2 entries index 2 appends and index 3 throws
     * IndexOutOfBoundsException from the list.
     */
    public void addAttribute(int index, DatabaseAttributeComplexType vAttribute)
            throws java.lang.IndexOutOfBoundsException
    {
        _attributeList.add(index, vAttribute);
    }

    /**
     * Empties the list only; the column-name fields and the sequence keep their values.
     */
    public void clearAttribute()
    {
        _attributeList.clear();
    }

    /**
     * The enumeration reads the live list through its iterator, so adding or removing attributes
     * while it is in use makes the next element read throw ConcurrentModificationException.
     */
    public java.util.Enumeration enumerateAttribute()
    {
        return new org.exolab.castor.util.IteratorEnumeration(_attributeList.iterator());
    }

    public java.lang.String getAllowMissingColumn()
    {
        return this._allowMissingColumn;
    }

    public DatabaseAttributeComplexType getAttribute(int index)
            throws java.lang.IndexOutOfBoundsException
    {
        //-- check bounds for index
        if (index < 0 || index > _attributeList.size())
        {
            throw new IndexOutOfBoundsException();
        }

        // The cast holds for entries added through this class, since every adding method takes a
        // DatabaseAttributeComplexType.
        return (DatabaseAttributeComplexType) _attributeList.get(index);
    }

    /**
     * Builds a new array of the current size and copies each reference in order; changing the
     * array leaves the list alone, but the elements themselves are shared. With no attributes it
     * returns an empty array, not null.
     */
    public DatabaseAttributeComplexType[] getAttribute()
    {
        int size = _attributeList.size();
        DatabaseAttributeComplexType[] mArray = new DatabaseAttributeComplexType[size];

        for (int index = 0; index < size; index++)
        {
            mArray[index] = (DatabaseAttributeComplexType) _attributeList.get(index);
        }

        return mArray;
    }

    public int getAttributeCount()
    {
        return _attributeList.size();
    }

    public java.lang.String getCellMethodColumn()
    {
        return this._cellMethodColumn;
    }

    public java.lang.String getDescriptionColumn()
    {
        return this._descriptionColumn;
    }

    public java.lang.String getIdColumn()
    {
        return this._idColumn;
    }

    public java.lang.String getKeyColumn()
    {
        return this._keyColumn;
    }

    public java.lang.String getNameColumn()
    {
        return this._nameColumn;
    }

    public java.lang.String getParameterGroupKeyColumn()
    {
        return this._parameterGroupKeyColumn;
    }

    public ParametersTableComplexTypeSequence getParametersTableComplexTypeSequence()
    {
        return this._parametersTableComplexTypeSequence;
    }

    public java.lang.String getPersistentIdColumn()
    {
        return this._persistentIdColumn;
    }

    public java.lang.String getShortNameColumn()
    {
        return this._shortNameColumn;
    }

    public java.lang.String getTable()
    {
        return this._table;
    }

    public java.lang.String getValueResolutionColumn()
    {
        return this._valueResolutionColumn;
    }

    public java.lang.String getVerticalPositiveDirectionColumn()
    {
        return this._verticalPositiveDirectionColumn;
    }

    /**
     * Turns a ValidationException from validate into false; other exceptions from the validator
     * still propagate.
     */
    public boolean isValid()
    {
        try
        {
            validate();
        }
        catch (org.exolab.castor.xml.ValidationException vex)
        {
            return false;
        }
        return true;
    }

    /**
     * Writes this object as XML to out through Castor's static Marshaller; the declared
     * ValidationException reports state that fails Castor's checks while writing.
     */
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

    /**
     * Removes only the first entry that is equal to vAttribute under equals, and returns false,
     * changing nothing, when there is none.
     */
    public boolean removeAttribute(DatabaseAttributeComplexType vAttribute)
    {
        boolean removed = _attributeList.remove(vAttribute);
        return removed;
    }

    public void setAllowMissingColumn(java.lang.String allowMissingColumn)
    {
        this._allowMissingColumn = allowMissingColumn;
    }

    /**
     * Replaces the entry at index in place, so the count does not change.
     */
    public void setAttribute(int index, DatabaseAttributeComplexType vAttribute)
            throws java.lang.IndexOutOfBoundsException
    {
        //-- check bounds for index
        if (index < 0 || index > _attributeList.size())
        {
            throw new IndexOutOfBoundsException();
        }
        _attributeList.set(index, vAttribute);
    }

    /**
     * Replaces the whole list with the array's contents in order. The list is cleared before the
     * array is read, so a null array leaves the list empty and then throws NullPointerException.
     */
    public void setAttribute(DatabaseAttributeComplexType[] vAttributeArray)
    {
        //-- copy array
        _attributeList.clear();

        for (int i = 0; i < vAttributeArray.length; i++)
        {
            _attributeList.add(vAttributeArray[i]);
        }
    }

    public void setCellMethodColumn(java.lang.String cellMethodColumn)
    {
        this._cellMethodColumn = cellMethodColumn;
    }

    public void setDescriptionColumn(java.lang.String descriptionColumn)
    {
        this._descriptionColumn = descriptionColumn;
    }

    public void setIdColumn(java.lang.String idColumn)
    {
        this._idColumn = idColumn;
    }

    public void setKeyColumn(java.lang.String keyColumn)
    {
        this._keyColumn = keyColumn;
    }

    public void setNameColumn(java.lang.String nameColumn)
    {
        this._nameColumn = nameColumn;
    }

    public void setParameterGroupKeyColumn(java.lang.String parameterGroupKeyColumn)
    {
        this._parameterGroupKeyColumn = parameterGroupKeyColumn;
    }

    public void setParametersTableComplexTypeSequence(ParametersTableComplexTypeSequence parametersTableComplexTypeSequence)
    {
        this._parametersTableComplexTypeSequence = parametersTableComplexTypeSequence;
    }

    public void setPersistentIdColumn(java.lang.String persistentIdColumn)
    {
        this._persistentIdColumn = persistentIdColumn;
    }

    public void setShortNameColumn(java.lang.String shortNameColumn)
    {
        this._shortNameColumn = shortNameColumn;
    }

    public void setTable(java.lang.String table)
    {
        this._table = table;
    }

    public void setValueResolutionColumn(java.lang.String valueResolutionColumn)
    {
        this._valueResolutionColumn = valueResolutionColumn;
    }

    public void setVerticalPositiveDirectionColumn(java.lang.String verticalPositiveDirectionColumn)
    {
        this._verticalPositiveDirectionColumn = verticalPositiveDirectionColumn;
    }

    /**
     * Builds a new instance from the XML read from reader, using Castor's class-based
     * Unmarshaller, and casts the result to this class.
     */
    public static ParametersTableComplexType unmarshalParametersTableComplexType(java.io.Reader reader)
            throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException
    {
        return (ParametersTableComplexType) Unmarshaller.unmarshal(ParametersTableComplexType.class, reader);
    }

    /**
     * A new Castor Validator is created on each call and checks this object against the
     * constraints Castor holds for the class, throwing ValidationException when they are not met.
     */
    public void validate()
            throws org.exolab.castor.xml.ValidationException
    {
        org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
        validator.validate(this);
    }

}
