package nl.ixvodex.fews.castor;

import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.Unmarshaller;
import org.exolab.castor.xml.Validator;

/**
 * Class ReportSummaryFormatComplexType.
 */
public class ReportSummaryFormatComplexType implements java.io.Serializable {
    //--------------------------/
    //- Class/Member Variables -/
    //--------------------------/
    /**
     * Identifies the format.
     */
    private String _id;
    /**
     * Field _map
     */
    private ReportMapComplexType _map;
    //----------------/
    //- Constructors -/
    //----------------/
    
    public ReportSummaryFormatComplexType() {
        // An empty instance has null id and map, and it fails validate() until both are set.
        super();
    } //-- nl.ixvodex.fews.castor.ReportSummaryFormatComplexType()
    //-----------/
    //- Methods -/
    //-----------/
    /**
     * Method getId.
     * 
     * @return the value of field 'Id'.
     */
    public String getId(
    ) {
        return this._id;
    } //-- java.lang.String getId() 
    /**
     * Method getMap.
     * 
     * @return the value of field 'Map'.
     */
    public ReportMapComplexType getMap(
    ) {
        return this._map;
    } //-- nl.ixvodex.fews.castor.ReportMapComplexType getMap() 
    /**
     * Method isValid.
     * 
     * @return true if this object is valid according to the
     * schema
     */
    public boolean isValid(
    ) {
        // Only ValidationException is turned into false. Any other exception from validate() still
        // propagates.
        try {
            validate();
        } catch (org.exolab.castor.xml.ValidationException vex) {
            return false;
        }
        return true;
    } //-- boolean isValid() 
    /**
     * Method marshal.
     * 
     * @param out
     */
    public void marshal(
            final java.io.Writer out)
    throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        // Validation failures can surface here as ValidationException, for example when id or map
        // is still null.
        Marshaller.marshal(this, out);
    } //-- void marshal(java.io.Writer) 
    /**
     * Method marshal.
     * 
     * @param handler
     */
    public void marshal(
            final org.xml.sax.ContentHandler handler)
    throws java.io.IOException, org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        Marshaller.marshal(this, handler);
    } //-- void marshal(org.xml.sax.ContentHandler) 
    /**
     * Method setId.
     * 
     * @param id Identifies the format.
     */
    public void setId(
            final String id) {
        // No check is made here. A null, empty or over-64-character id is accepted and is only
        // rejected by validate().
        this._id = id;
    } //-- void setId(java.lang.String) 
    /**
     * Method setMap.
     * 
     * @param map
     */
    public void setMap(
            final ReportMapComplexType map) {
        this._map = map;
    } //-- void setMap(nl.ixvodex.fews.castor.ReportMapComplexType) 
    /**
     * Method unmarshalReportSummaryFormatComplexType.
     * 
     * @param reader
     * @return the unmarshaled
     * nl.ixvodex.fews.castor.ReportSummaryFormatComplexType
     */
    public static nl.ixvodex.fews.castor.ReportSummaryFormatComplexType unmarshalReportSummaryFormatComplexType(
            final java.io.Reader reader)
    throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        // The class argument fixes what Unmarshaller builds, so the cast matches the returned
        // object.
        return (nl.ixvodex.fews.castor.ReportSummaryFormatComplexType) Unmarshaller.unmarshal(nl.ixvodex.fews.castor.ReportSummaryFormatComplexType.class, reader);
    } //-- nl.ixvodex.fews.castor.ReportSummaryFormatComplexType unmarshalReportSummaryFormatComplexType(java.io.Reader) 
    /**
     * Method validate.
     */
    public void validate(
    )
    throws org.exolab.castor.xml.ValidationException {
        // A fresh Validator is created on each call, so no state carries over between calls.
        final Validator validator = new Validator();
        validator.validate(this);
    } //-- void validate() 
}
