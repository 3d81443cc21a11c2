package nl.ixvodex.fews.castor;

import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.Unmarshaller;
import org.exolab.castor.xml.Validator;

/**
 * Data about a query formatting
 */
public class ReportQueryListFormatComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    /**
     * Id of a query format
     */
    private java.lang.String _id;

    /**
     * Details of the query
     */
    private ReportQueryComplexType _query;

    /**
     * Format according to which output will be generated
     */
    private java.lang.String _lineFormat;

    /**
     * add scrollbar to the table in case the list length reaches
     * the end of the main panel height.
     */
    private boolean _scrollableTable = false;

    /**
     * keeps track of state for field: _scrollableTable
     */
    private boolean _has_scrollableTable;


      //----------------/
     //- Constructors -/
    //----------------/

    public ReportQueryListFormatComplexType() 
     {
        super();
    }


      //-----------/
     //- Methods -/
    //-----------/

    public void deleteScrollableTable()
    {
        // Clears only the presence flag; _scrollableTable keeps its last value, so check
        // hasScrollableTable before trusting the getter.
        this._has_scrollableTable= false;
    }

    /**
     * Returns the value of field 'id'. The field 'id' has the
     * following description: Id of a query format
     * 
     * @return the value of field 'Id'.
     */
    public java.lang.String getId()
    {
        return this._id;
    }

    /**
     * Returns the value of field 'lineFormat'. The field
     * 'lineFormat' has the following description: Format
     * according to which output will be generated
     * 
     * @return the value of field 'LineFormat'.
     */
    public java.lang.String getLineFormat()
    {
        return this._lineFormat;
    }

    /**
     * Returns the value of field 'query'. The field 'query' has
     * the following description: Details of the query
     * 
     * @return the value of field 'Query'.
     */
    public ReportQueryComplexType getQuery()
    {
        // Returns the stored reference; changes made through it show up in this object.
        return this._query;
    }

    /**
     * Returns the value of field 'scrollableTable'. The field
     * 'scrollableTable' has the following description: add
     * scrollbar to the table in case the list length reaches the
     * end of the main panel height.
     * 
     * @return the value of field 'ScrollableTable'.
     */
    public boolean getScrollableTable()
    {
        // False when never set, because of the field initializer; hasScrollableTable tells whether
        // it was configured.
        return this._scrollableTable;
    }

    /**
     * Method hasScrollableTable
     * 
     * 
     * 
     * @return true if at least one ScrollableTable has been added
     */
    public boolean hasScrollableTable()
    {
        // True after any setScrollableTable call, until deleteScrollableTable clears it.
        return this._has_scrollableTable;
    }

    /**
     * Method isValid
     * 
     * 
     * 
     * @return true if this object is valid according to the schema
     */
    public boolean isValid()
    {
        try {
            // The ValidationException is swallowed; call validate directly to see why an instance
            // fails.
            validate();
        } catch (org.exolab.castor.xml.ValidationException vex) {
            return false;
        }
        return true;
    }

    /**
     * 
     * 
     * @param out
     * @throws org.exolab.castor.xml.MarshalException if object is
     * null or if any SAXException is thrown during marshaling
     * @throws org.exolab.castor.xml.ValidationException if this
     * object is an invalid instance according to the schema
     */
    public void marshal(
            final java.io.Writer out)
    throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException
    {
        Marshaller.marshal(this, out);
    }

    /**
     * 
     * 
     * @param handler
     * @throws java.io.IOException if an IOException occurs during
     * marshaling
     * @throws org.exolab.castor.xml.ValidationException if this
     * object is an invalid instance according to the schema
     * @throws org.exolab.castor.xml.MarshalException if object is
     * null or if any SAXException is thrown during marshaling
     */
    public void marshal(
            final org.xml.sax.ContentHandler handler)
    throws java.io.IOException, org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException
    {
        Marshaller.marshal(this, handler);
    }

    /**
     * Sets the value of field 'id'. The field 'id' has the
     * following description: Id of a query format
     * 
     * @param id the value of field 'id'.
     */
    public void setId(
            final java.lang.String id)
    {
        this._id = id;
    }

    /**
     * Sets the value of field 'lineFormat'. The field 'lineFormat'
     * has the following description: Format according to which
     * output will be generated
     * 
     * @param lineFormat the value of field 'lineFormat'.
     */
    public void setLineFormat(
            final java.lang.String lineFormat)
    {
        this._lineFormat = lineFormat;
    }

    /**
     * Sets the value of field 'query'. The field 'query' has the
     * following description: Details of the query
     * 
     * @param query the value of field 'query'.
     */
    public void setQuery(
            final ReportQueryComplexType query)
    {
        // Stored by reference with no null check.
        this._query = query;
    }

    /**
     * Sets the value of field 'scrollableTable'. The field
     * 'scrollableTable' has the following description: add
     * scrollbar to the table in case the list length reaches the
     * end of the main panel height.
     * 
     * @param scrollableTable the value of field 'scrollableTable'.
     */
    public void setScrollableTable(
            final boolean scrollableTable)
    {
        this._scrollableTable = scrollableTable;
        // Marks the field present even for false, the default value.
        this._has_scrollableTable = true;
    }

    /**
     * Method unmarshalReportQueryListFormatComplexType
     * 
     * 
     * 
     * @param reader
     * @return the unmarshaled
     * nl.ixvodex.fews.castor.ReportQueryListFormatComplexType
     */
    public static nl.ixvodex.fews.castor.ReportQueryListFormatComplexType unmarshalReportQueryListFormatComplexType(
            final java.io.Reader reader)
    throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException
    {
        // The cast holds because the target class is passed to Unmarshaller.unmarshal.
        return (nl.ixvodex.fews.castor.ReportQueryListFormatComplexType) Unmarshaller.unmarshal(nl.ixvodex.fews.castor.ReportQueryListFormatComplexType.class, reader);
    }

    /**
     * 
     * 
     * @throws org.exolab.castor.xml.ValidationException if this
     * object is an invalid instance according to the schema
     */
    public void validate()
    throws org.exolab.castor.xml.ValidationException
    {
        Validator validator = new Validator();
        // Applies the rules in this class's Castor descriptor; a new Validator is made on each
        // call.
        validator.validate(this);
    }

}
