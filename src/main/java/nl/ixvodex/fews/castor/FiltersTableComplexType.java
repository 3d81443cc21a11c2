/*
 * Holds ten independent string values: a table value and nine column values. Each field has a
 * plain getter and setter that store any string, null included, with no checks of their own. Rules
 * on these values take effect only when validate runs Castor's Validator on the object. marshal
 * writes the object as XML through Castor's Marshaller, and unmarshalFiltersTableComplexType
 * builds a new instance from a Reader.
 */
package nl.ixvodex.fews.castor;

public class FiltersTableComplexType implements java.io.Serializable
{
    /**
     * Null until set or unmarshalled. The constructor assigns none of the ten fields, so every
     * getter returns null on a fresh instance.
     */
    private java.lang.String _table;

    private java.lang.String _keyColumn;

    private java.lang.String _idColumn;

    private java.lang.String _nameColumn;

    private java.lang.String _descriptionColumn;

    private java.lang.String _parentFilterIdColumn;

    private java.lang.String _validationIconsVisibleColumn;

    private java.lang.String _mapExtentIdColumn;

    private java.lang.String _viewPermissionColumn;

    private java.lang.String _editPermissionColumn;

    /**
     * Castor needs this no-argument constructor to create the object while unmarshalling; the
     * setters then fill in whichever values the XML holds.
     */
    public FiltersTableComplexType()
    {
        super();
    }

    public java.lang.String getDescriptionColumn()
    {
        return this._descriptionColumn;
    }

    public java.lang.String getEditPermissionColumn()
    {
        return this._editPermissionColumn;
    }

    public java.lang.String getIdColumn()
    {
        return this._idColumn;
    }

    public java.lang.String getKeyColumn()
    {
        return this._keyColumn;
    }

    public java.lang.String getMapExtentIdColumn()
    {
        return this._mapExtentIdColumn;
    }

    public java.lang.String getNameColumn()
    {
        return this._nameColumn;
    }

    public java.lang.String getParentFilterIdColumn()
    {
        return this._parentFilterIdColumn;
    }

    public java.lang.String getTable()
    {
        return this._table;
    }

    public java.lang.String getValidationIconsVisibleColumn()
    {
        return this._validationIconsVisibleColumn;
    }

    public java.lang.String getViewPermissionColumn()
    {
        return this._viewPermissionColumn;
    }

    /**
     * Runs validate and maps a ValidationException to false. Other exceptions are not caught.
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

    /**
     * Writes this object as XML to out. Castor may reject it with ValidationException before
     * anything is written.
     */
    public void marshal(java.io.Writer out)
        throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException
    {
        org.exolab.castor.xml.Marshaller.marshal(this, out);
    }

    /**
     * Sends the same XML as SAX events to handler instead of text. This suits callers that embed
     * the result in a larger document.
     */
    public void marshal(org.xml.sax.ContentHandler handler)
        throws java.io.IOException, org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException
    {
        org.exolab.castor.xml.Marshaller.marshal(this, handler);
    }

    public void setDescriptionColumn(java.lang.String descriptionColumn)
    {
        this._descriptionColumn = descriptionColumn;
    }

    public void setEditPermissionColumn(java.lang.String editPermissionColumn)
    {
        this._editPermissionColumn = editPermissionColumn;
    }

    public void setIdColumn(java.lang.String idColumn)
    {
        this._idColumn = idColumn;
    }

    public void setKeyColumn(java.lang.String keyColumn)
    {
        this._keyColumn = keyColumn;
    }

    public void setMapExtentIdColumn(java.lang.String mapExtentIdColumn)
    {
        this._mapExtentIdColumn = mapExtentIdColumn;
    }

    public void setNameColumn(java.lang.String nameColumn)
    {
        this._nameColumn = nameColumn;
    }

    public void setParentFilterIdColumn(java.lang.String parentFilterIdColumn)
    {
        this._parentFilterIdColumn = parentFilterIdColumn;
    }

    public void setTable(java.lang.String table)
    {
        this._table = table;
    }

    public void setValidationIconsVisibleColumn(java.lang.String validationIconsVisibleColumn)
    {
        this._validationIconsVisibleColumn = validationIconsVisibleColumn;
    }

    public void setViewPermissionColumn(java.lang.String viewPermissionColumn)
    {
        this._viewPermissionColumn = viewPermissionColumn;
    }

    /**
     * Static factory that reads one XML document from reader. The cast holds because this class is
     * the type Castor is asked to build.
     */
    public static nl.ixvodex.fews.castor.FiltersTableComplexType unmarshalFiltersTableComplexType(java.io.Reader reader)
        throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException
    {
        return (nl.ixvodex.fews.castor.FiltersTableComplexType) org.exolab.castor.xml.Unmarshaller.unmarshal(nl.ixvodex.fews.castor.FiltersTableComplexType.class, reader);
    }

    /**
     * Validates against the rules Castor holds for this class. No setter here checks anything, so
     * this is the only point where the values are checked.
     */
    public void validate()
        throws org.exolab.castor.xml.ValidationException
    {
        org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
        validator.validate(this);
    }

}
