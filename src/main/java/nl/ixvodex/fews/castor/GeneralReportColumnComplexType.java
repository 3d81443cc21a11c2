package nl.ixvodex.fews.castor;

/**
 * Report column with a cell format id.
 */
@SuppressWarnings("all")
public class GeneralReportColumnComplexType extends nl.ixvodex.fews.castor.ReportColumnComplexType
implements java.io.Serializable
{


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    /**
     * Field _cellFormatId.
     */
    private java.lang.String _cellFormatId;


      //----------------/
     //- Constructors -/
    //----------------/

    public GeneralReportColumnComplexType() {
        super();
    }


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Method getCellFormatId.
     * 
     * @return the value of field 'CellFormatId'.
     */
    public java.lang.String getCellFormatId(
    ) {
        return this._cellFormatId;
    }

    /**
     * Method isValid.
     * 
     * @return true if this object is valid according to the schema
     */
    @Override
    public boolean isValid(
    ) {
        try {
            // Any schema violation becomes false here, and the ValidationException and its message
            // are discarded. Call validate directly when the reason is needed.
            validate();
        } catch (org.exolab.castor.xml.ValidationException vex) {
            return false;
        }
        return true;
    }

    /**
     * Method marshal.
     * 
     * @param out
     */
    @Override
    public void marshal(
            final java.io.Writer out)
    throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        // ValidationException is declared because the marshaller can validate the object before
        // writing it.
        org.exolab.castor.xml.Marshaller.marshal(this, out);
    }

    /**
     * Method marshal.
     * 
     * @param handler
     */
    @Override
    public void marshal(
            final org.xml.sax.ContentHandler handler)
    throws java.io.IOException, org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        org.exolab.castor.xml.Marshaller.marshal(this, handler);
    }

    /**
     * Method setCellFormatId.
     * 
     * @param cellFormatId the value of field 'cellFormatId'.
     */
    public void setCellFormatId(
            final java.lang.String cellFormatId) {
        // No check on the value here. The 1 to 64 character limit from the descriptor is enforced
        // only when the object is validated.
        this._cellFormatId = cellFormatId;
    }

    /**
     * Method unmarshalGeneralReportColumnComplexType.
     * 
     * @param reader
     * @return the unmarshaled
     * nl.ixvodex.fews.castor.GeneralReportColumnComplexType
     */
    public static nl.ixvodex.fews.castor.GeneralReportColumnComplexType unmarshalGeneralReportColumnComplexType(
            final java.io.Reader reader)
    throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        return (nl.ixvodex.fews.castor.GeneralReportColumnComplexType) org.exolab.castor.xml.Unmarshaller.unmarshal(nl.ixvodex.fews.castor.GeneralReportColumnComplexType.class, reader);
    }

    /**
     * Method validate.
     */
    @Override
    public void validate(
    )
    throws org.exolab.castor.xml.ValidationException {
        // A new Validator is created on each call, so no validation state is shared between calls.
        org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
        validator.validate(this);
    }

}
