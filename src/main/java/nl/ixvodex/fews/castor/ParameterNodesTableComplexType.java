/*
 * Holds six string settings that, by their accessor names, name a table and its key, id, name,
 * description and parent-node-id columns. The setters store each value as given, with no checks.
 * XML conversion goes through Castor's Marshaller and Unmarshaller, and validity is checked by
 * Castor's Validator, which both validate and isValid use.
 */
package nl.ixvodex.fews.castor;

import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.Unmarshaller;
import org.exolab.castor.xml.Validator;

public class ParameterNodesTableComplexType implements java.io.Serializable {

    private String _table;
    private String _keyColumn;
    private String _idColumn;
    private String _nameColumn;
    private String _descriptionColumn;
    private String _parentNodeIdColumn;

    public ParameterNodesTableComplexType()
    {
        super();
    }

    public String getDescriptionColumn()
    {
        return this._descriptionColumn;
    }

    public String getIdColumn()
    {
        return this._idColumn;
    }

    public String getKeyColumn()
    {
        return this._keyColumn;
    }

    public String getNameColumn()
    {
        return this._nameColumn;
    }

    public String getParentNodeIdColumn()
    {
        return this._parentNodeIdColumn;
    }

    public String getTable()
    {
        return this._table;
    }

    /**
     * Calls validate and turns a ValidationException into false, so callers get a boolean without
     * handling the exception.
     */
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
        // Writes this object as XML to the writer; Castor may raise ValidationException during
        // marshalling, so that exception is declared.
        Marshaller.marshal(this, out);
    }

    public void marshal(org.xml.sax.ContentHandler handler)
            throws java.io.IOException, org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException
    {
        // Produces the same XML as SAX events for the handler rather than as text.
        Marshaller.marshal(this, handler);
    }

    public void setDescriptionColumn(String descriptionColumn)
    {
        this._descriptionColumn= descriptionColumn;
    }

    public void setIdColumn(String idColumn)
    {
        this._idColumn= idColumn;
    }

    public void setKeyColumn(String keyColumn)
    {
        this._keyColumn= keyColumn;
    }

    public void setNameColumn(String nameColumn)
    {
        this._nameColumn= nameColumn;
    }

    public void setParentNodeIdColumn(String parentNodeIdColumn)
    {
        this._parentNodeIdColumn= parentNodeIdColumn;
    }

    public void setTable(String table)
    {
        this._table= table;
    }

    public static ParameterNodesTableComplexType unmarshalParameterNodesTableComplexType(java.io.Reader reader)
            throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException
    {
        // Builds a new instance from the reader's XML; the cast matches the class passed to
        // Castor.
        return (ParameterNodesTableComplexType) Unmarshaller.unmarshal(ParameterNodesTableComplexType.class, reader);
    }

    public void validate()
            throws org.exolab.castor.xml.ValidationException {
        Validator validate = new Validator();
        // Creates a new Castor Validator for each check of this object.
        validate.validate(this);
    }

}
