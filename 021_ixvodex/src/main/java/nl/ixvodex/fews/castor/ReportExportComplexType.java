package nl.ixvodex.fews.castor;

import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.Unmarshaller;
import org.exolab.castor.xml.Validator;

/**
 * Report export settings: a root folder and three optional groups of export settings. Each group
 * is null when absent.
 */
public class ReportExportComplexType implements java.io.Serializable {


//--------------------------/
//- Class/Member Variables -/
//--------------------------/

    /**
     * Fixed value.
     */
    private java.lang.String _version = "1.0";

    /**
     * Root directory in which report files will be placed in.
     *  Time zero folder names will be appended to this.
     */
    private java.lang.String _reportExportRootDir;

    /**
     * Settings for current forecast exports (all reports from
     * one tab are saved to one html file)
     */
    private nl.ixvodex.fews.castor.CurrentForecastReportsComplexType _currentForecastReports;

    /**
     * Settings for current forecast exports (one report is saved
     * to one html file)
     */
    private nl.ixvodex.fews.castor.ExportForecastReportsComplexType _exportForecastReports;

    /**
     * Settings for system status report exports
     */
    private nl.ixvodex.fews.castor.ExportSystemStatusReportsComplexType _exportSystemStatusReports;


      //----------------/
     //- Constructors -/
    //----------------/

    public ReportExportComplexType() {
        super();
        // Repeats the field initializer, so a new instance holds "1.0" either way. Keep the two
        // literals equal when changing the default.
        setVersion("1.0");
    }


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Returns the value of field 'currentForecastReports'.
     * 
     * @return CurrentForecastReportsComplexType
     * @return the value of field 'currentForecastReports'.
     */
    public nl.ixvodex.fews.castor.CurrentForecastReportsComplexType getCurrentForecastReports()
    {
        return this._currentForecastReports;
    } //-- nl.ixvodex.fews.castor.CurrentForecastReportsComplexType getCurrentForecastReports() 

    /**
     * Returns the value of field 'exportForecastReports'.
     * 
     * @return ExportForecastReportsComplexType
     * @return the value of field 'exportForecastReports'.
     */
    public nl.ixvodex.fews.castor.ExportForecastReportsComplexType getExportForecastReports()
    {
        return this._exportForecastReports;
    } //-- nl.ixvodex.fews.castor.ExportForecastReportsComplexType getExportForecastReports() 

    /**
     * Returns the value of field 'exportSystemStatusReports'.
     * 
     * @return ExportSystemStatusReportsComplexType
     * @return the value of field 'exportSystemStatusReports'.
     */
    public nl.ixvodex.fews.castor.ExportSystemStatusReportsComplexType getExportSystemStatusReports()
    {
        return this._exportSystemStatusReports;
    } //-- nl.ixvodex.fews.castor.ExportSystemStatusReportsComplexType getExportSystemStatusReports() 

    /**
     * Returns the value of field 'reportExportRootDir'. The field
     * 'reportExportRootDir' has the following description: Root
     * directory in which report files will be placed in.
     *  Time zero folder names will be appended to this.
     * 
     * @return String
     * @return the value of field 'reportExportRootDir'.
     */
    public java.lang.String getReportExportRootDir()
    {
        return this._reportExportRootDir;
    } //-- java.lang.String getReportExportRootDir() 

    /**
     * Returns the value of field 'version'. The field 'version'
     * has the following description: Fixed value.
     * 
     * @return String
     * @return the value of field 'version'.
     */
    public java.lang.String getVersion()
    {
        return this._version;
    } //-- java.lang.String getVersion() 

    /**
     * Method isValid
     */
    public boolean isValid()
    {
        try {
            // Any ValidationException becomes false and its detail is lost. Call validate() to see
            // the reason.
            validate();
        }
        catch (org.exolab.castor.xml.ValidationException vex) {
            return false;
        }
        return true;
    } //-- boolean isValid() 

    /**
     * Method marshal
     * 
     * @param out
     */
    public void marshal(java.io.Writer out)
        throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException
    {
        // Castor writes this object as XML. A ValidationException can stop the write as well as a
        // MarshalException.
        Marshaller.marshal(this, out);
    } //-- void marshal(java.io.Writer) 

    /**
     * Method marshal
     * 
     * @param handler
     */
    public void marshal(org.xml.sax.ContentHandler handler)
        throws java.io.IOException, org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException
    {
        Marshaller.marshal(this, handler);
    } //-- void marshal(org.xml.sax.ContentHandler) 

    /**
     * Sets the value of field 'currentForecastReports'.
     * 
     * @param currentForecastReports the value of field
     * 'currentForecastReports'.
     */
    public void setCurrentForecastReports(nl.ixvodex.fews.castor.CurrentForecastReportsComplexType currentForecastReports)
    {
        // Null is accepted and leaves this group unset. The getter then returns null, so callers
        // must test for it before use.
        this._currentForecastReports = currentForecastReports;
    } //-- void setCurrentForecastReports(nl.ixvodex.fews.castor.CurrentForecastReportsComplexType) 

    /**
     * Sets the value of field 'exportForecastReports'.
     * 
     * @param exportForecastReports the value of field
     * 'exportForecastReports'.
     */
    public void setExportForecastReports(nl.ixvodex.fews.castor.ExportForecastReportsComplexType exportForecastReports)
    {
        // Null is accepted, as for currentForecastReports. Setting this group does not affect the
        // other two.
        this._exportForecastReports = exportForecastReports;
    } //-- void setExportForecastReports(nl.ixvodex.fews.castor.ExportForecastReportsComplexType) 

    /**
     * Sets the value of field 'exportSystemStatusReports'.
     * 
     * @param exportSystemStatusReports the value of field
     * 'exportSystemStatusReports'.
     */
    public void setExportSystemStatusReports(nl.ixvodex.fews.castor.ExportSystemStatusReportsComplexType exportSystemStatusReports)
    {
        // Null is accepted and leaves the system status export unset.
        this._exportSystemStatusReports = exportSystemStatusReports;
    } //-- void setExportSystemStatusReports(nl.ixvodex.fews.castor.ExportSystemStatusReportsComplexType) 

    /**
     * Sets the value of field 'reportExportRootDir'. The field
     * 'reportExportRootDir' has the following description: Root
     * directory in which report files will be placed in.
     *  Time zero folder names will be appended to this.
     * 
     * @param reportExportRootDir the value of field
     * 'reportExportRootDir'.
     */
    public void setReportExportRootDir(java.lang.String reportExportRootDir)
    {
        // Stored as given. No path check is made and no separator is added.
        this._reportExportRootDir = reportExportRootDir;
    } //-- void setReportExportRootDir(java.lang.String) 

    /**
     * Sets the value of field 'version'. The field 'version' has
     * the following description: Fixed value.
     * 
     * @param version the value of field 'version'.
     */
    public void setVersion(java.lang.String version)
    {
        // Stores any string, null included, with no comparison against "1.0". A different value is
        // rejected only if validation rejects it.
        this._version = version;
    } //-- void setVersion(java.lang.String) 

    /**
     * Method unmarshalReportExportComplexType
     * 
     * @param reader
     */
    public static nl.ixvodex.fews.castor.ReportExportComplexType unmarshalReportExportComplexType(java.io.Reader reader)
        throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException
    {
        // Reads one document and casts the root object to this type. Elements absent from the XML
        // leave fields at their defaults, including version "1.0".
        return (nl.ixvodex.fews.castor.ReportExportComplexType) Unmarshaller.unmarshal(nl.ixvodex.fews.castor.ReportExportComplexType.class, reader);
    } //-- nl.ixvodex.fews.castor.ReportExportComplexType unmarshalReportExportComplexType(java.io.Reader) 

    /**
     * Method validate
     */
    public void validate()
        throws org.exolab.castor.xml.ValidationException
    {
        Validator validator = new Validator();
        // A new Validator is built per call, so validate() keeps no state between calls.
        validator.validate(this);
    } //-- void validate() 

}
