package nl.ixvodex.fews.castor;

import java.io.IOException;
import java.io.Reader;
import java.io.Serializable;
import java.io.Writer;

import org.exolab.castor.xml.MarshalException;
import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.Unmarshaller;
import org.exolab.castor.xml.ValidationException;
import org.exolab.castor.xml.Validator;
import org.xml.sax.ContentHandler;

/**
 * Class GeneralExportExternalForecastToArchiveDatabaseSectionComplexType.
 * 
 */
@SuppressWarnings("ALL")
public class GeneralExportExternalForecastToArchiveDatabaseSectionComplexType implements Serializable {

    /** Field _relativePeriod.
     */
    private RelativePeriodComplexType _relativePeriod;

    /** Field _allowIFD.
     */
    private boolean _allowIFD = false;

    /** keeps track of state for field: _allowIFD */
    private boolean _has_allowIFD;

    /** Field _generalExportToArchiveDatabaseSection.
     */
    private GeneralExportToArchiveDatabaseSection _generalExportToArchiveDatabaseSection;

    /**
     * Only clears the presence flag. _allowIFD keeps its last value, so getAllowIFD can still
     * return true afterwards; check hasAllowIFD first.
     */
    public void deleteAllowIFD()
    {
        this._has_allowIFD= false;
    } //-- void deleteAllowIFD() 

    /**
     * Returns the value of field 'allowIFD'.
     * 
     * @return the value of field 'AllowIFD'.
     */
    public boolean getAllowIFD()
    {
        // Returns false when never set, which looks the same as an explicit false. hasAllowIFD
        // tells them apart.
        return this._allowIFD;
    } //-- boolean getAllowIFD() 

    /**
     * Returns the value of field
     * 'generalExportToArchiveDatabaseSection'.
     * 
     * @return the value of field
     * 'GeneralExportToArchiveDatabaseSection'.
     */
    public GeneralExportToArchiveDatabaseSection getGeneralExportToArchiveDatabaseSection()
    {
        return this._generalExportToArchiveDatabaseSection;
    } //-- GeneralExportToArchiveDatabaseSection getGeneralExportToArchiveDatabaseSection() 

    /**
     * Returns the value of field 'relativePeriod'.
     * 
     * @return the value of field 'RelativePeriod'.
     */
    public RelativePeriodComplexType getRelativePeriod()
    {
        return this._relativePeriod;
    } //-- RelativePeriodComplexType getRelativePeriod() 

    /**
     * Method hasAllowIFD.
     * 
     * @return true if AllowIFD has been set
     */
    public boolean hasAllowIFD()
    {
        return this._has_allowIFD;
    } //-- boolean hasAllowIFD() 

    /**
     * Method isValid.
     * 
     * @return true if this object is valid according to the schema
     */
    public boolean isValid()
    {
        // Turns a ValidationException into false; any other exception still propagates.
        try {
            validate();
        }
        catch (ValidationException vex) {
            return false;
        }
        return true;
    } //-- boolean isValid() 

    /**
     * Method marshal.
     * 
     * @param out
     */
    public void marshal(Writer out)
        throws MarshalException, ValidationException
    {
        // Writes this object as XML, using the class's descriptor for element names and order.
        Marshaller.marshal(this, out);
    } //-- void marshal(java.io.Writer) 

    /**
     * Method marshal.
     * 
     * @param handler
     */
    public void marshal(ContentHandler handler)
        throws IOException, MarshalException, ValidationException
    {
        Marshaller.marshal(this, handler);
    } //-- void marshal(org.xml.sax.ContentHandler) 

    /**
     * Sets the value of field 'allowIFD'.
     * 
     * @param allowIFD the value of field 'allowIFD'.
     */
    public void setAllowIFD(boolean allowIFD)
    {
        this._allowIFD = allowIFD;
        // The flag is set even when the value is false, so an explicit false counts as present.
        this._has_allowIFD = true;
    } //-- void setAllowIFD(boolean) 

    /**
     * Sets the value of field 'generalExportToArchiveDatabaseSection'.
     * 
     * @param generalExportToArchiveDatabaseSection the value of
     * field 'generalExportToArchiveDatabaseSection'.
     */
    public void setGeneralExportToArchiveDatabaseSection(GeneralExportToArchiveDatabaseSection generalExportToArchiveDatabaseSection)
    {
        this._generalExportToArchiveDatabaseSection = generalExportToArchiveDatabaseSection;
    } //-- void setGeneralExportToArchiveDatabaseSection(GeneralExportToArchiveDatabaseSection) 

    /**
     * Sets the value of field 'relativePeriod'.
     * 
     * @param relativePeriod the value of field 'relativePeriod'.
     */
    public void setRelativePeriod(RelativePeriodComplexType relativePeriod)
    {
        this._relativePeriod = relativePeriod;
    } //-- void setRelativePeriod(RelativePeriodComplexType) 

    /**
     * Method unmarshalGeneralExportExternalForecastToArchiveDatabaseSectionComplexType.
     * 
     * @param reader
     * @return the unmarshaled
     * GeneralExportExternalForecastToArchiveDatabaseSectionComplexType
     */
    public static GeneralExportExternalForecastToArchiveDatabaseSectionComplexType unmarshalGeneralExportExternalForecastToArchiveDatabaseSectionComplexType(Reader reader)
        throws MarshalException, ValidationException
    {
        // The cast relies on the unmarshaller returning an instance of the requested class.
        return (GeneralExportExternalForecastToArchiveDatabaseSectionComplexType) Unmarshaller.unmarshal(GeneralExportExternalForecastToArchiveDatabaseSectionComplexType.class, reader);
    } //-- GeneralExportExternalForecastToArchiveDatabaseSectionComplexType unmarshalGeneralExportExternalForecastToArchiveDatabaseSectionComplexType(java.io.Reader) 

    /**
     * Method validate.
     * 
     * @throws ValidationException if this
     * object is an invalid instance according to the schema
     */
    public void validate()
        throws ValidationException
    {
        // A new Validator is created per call and checks this object against its descriptor's
        // field rules.
        Validator validator = new Validator();
        validator.validate(this);
    } //-- void validate() 

}
