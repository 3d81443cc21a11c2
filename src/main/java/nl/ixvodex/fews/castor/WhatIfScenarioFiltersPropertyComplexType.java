package nl.ixvodex.fews.castor;

/**
 * Class WhatIfScenarioFiltersPropertyComplexType.
 */
@SuppressWarnings("serial")
public class WhatIfScenarioFiltersPropertyComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private java.lang.String _key;

    /**
     * Both fields stay null until set. This class itself enforces no presence or format rule; any
     * such rule is applied only by validate() or marshalling.
     */
    private java.lang.String _enumerationId;


      //----------------/
     //- Constructors -/
    //----------------/

    public WhatIfScenarioFiltersPropertyComplexType() {
        // No defaults: key and enumerationId start as null.
        super();
    }


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Returns the value of field 'enumerationId'.
     * 
     * @return the value of field 'EnumerationId'.
     */
    public java.lang.String getEnumerationId()
    {
        return this._enumerationId;
    }

    /**
     * Returns the value of field 'key'.
     * 
     * @return the value of field 'Key'.
     */
    public java.lang.String getKey()
    {
        return this._key;
    }

    /**
     * Only ValidationException becomes false. Other exceptions from validate() propagate.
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
     * 
     * 
     * @param out
     * @throws org.exolab.castor.xml.MarshalException if object is
     * null or if any SAXException is thrown during marshaling
     * @throws org.exolab.castor.xml.ValidationException if this
     * object is an invalid instance according to the schema
     */
    public void marshal(final java.io.Writer out)
        throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException
    {
        // Castor resolves the mapping from the class. A ValidationException means the instance was
        // refused instead of written.
        org.exolab.castor.xml.Marshaller.marshal(this, out);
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
    public void marshal(final org.xml.sax.ContentHandler handler)
        throws java.io.IOException, org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException
    {
        org.exolab.castor.xml.Marshaller.marshal(this, handler);
    }

    /**
     * Sets the value of field 'enumerationId'.
     * 
     * @param enumerationId the value of field 'enumerationId'.
     */
    public void setEnumerationId(final java.lang.String enumerationId)
    {
        // Stored without checks; null or empty values are accepted here.
        this._enumerationId = enumerationId;
    }

    /**
     * Sets the value of field 'key'.
     * 
     * @param key the value of field 'key'.
     */
    public void setKey(final java.lang.String key)
    {
        this._key = key;
    }

    public static WhatIfScenarioFiltersPropertyComplexType unmarshalWhatIfScenarioFiltersPropertyComplexType(final java.io.Reader reader)
        throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException
    {
        // Static factory: parses XML from the reader into a new instance.
        return (WhatIfScenarioFiltersPropertyComplexType) org.exolab.castor.xml.Unmarshaller.unmarshal(nl.ixvodex.fews.castor.WhatIfScenarioFiltersPropertyComplexType.class, reader);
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
        final org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
        // A fresh Validator per call, so no state is shared between calls.
        validator.validate(this);
    }

}
