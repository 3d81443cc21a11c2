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
 * Root of a report export: a version, an export root directory, and sections for Telegram photos,
 * current forecast reports, export forecast reports and system status reports.
 */
@SuppressWarnings("serial")
public class ReportExportComplexType implements Serializable {

    /** report export version */
    private String _version;

    /** container met juiste pad om huidige verwachting te exporteren */
    private String _reportExportRootDir;

    /** telegram met tekst en photo**/
    private ReportExportTelegramPhotoComplexType _reportExportTelegramPhoto;

    /** test forecast report export**/
    private CurrentForecastReportsComplexType _currentForecastReports;

    /** export report reportgroups **/
    private ExportForecastReportsComplexType _exportForecastReports;

    /** SystemStatus logs **/
    private ExportSystemStatusReportsComplexType _exportSystemStatusReports;


    // ----------------/
    // - Constructors -/
    // ----------------/

    public ReportExportComplexType() {
        super();
        // A new object starts with version "1.0"; a version read from XML replaces it through
        // setVersion.
        this.setVersion("1.0");
    }

    // -----------/
    // - Methods -/
    // -----------/

    /**
     * Returns the value of field 'currentForecastReports'.
     *
     * @return CurrentForecastReportsComplexType
     */
    public CurrentForecastReportsComplexType getCurrentForecastReports() {
        return this._currentForecastReports;
    }

    public ExportForecastReportsComplexType getExportForecastReports() {
        // Returns null until setExportForecastReports is called.
        return _exportForecastReports;
    }

    public ExportSystemStatusReportsComplexType getExportSystemStatusReports() {
        // Returns null until setExportSystemStatusReports is called.
        return _exportSystemStatusReports;
    }

    /**
     * Returns the value of field 'reportExportRootDir'. The field
     * 'reportExportRootDir' has the following description: container met juiste
     * pad om huidige verwachting te exporteren
     *
     * @return String
     */
    public String getReportExportRootDir() {
        return this._reportExportRootDir;
    }

    /**
     * Returns the value of field 'reportExportTelegramPhoto'. The field
     * 'reportExportTelegramPhoto' has the following description: telegram met
     * tekst en photo*
     *
     * @return ReportExportTelegramPhotoComplexType
     */
    public ReportExportTelegramPhotoComplexType getReportExportTelegramPhoto() {
        return this._reportExportTelegramPhoto;
    }

    /**
     * Returns the value of field 'version'. The field 'version' has the
     * following description: report export version
     *
     * @return String
     */
    public String getVersion() {
        return this._version;
    }

    /**
     * Method isValid.
     *
     * @return true if this object is valid according to the schema
     */
    public boolean isValid() {
        try {
            validate();
        } catch (ValidationException vex) {
            // Any ValidationException becomes false and its message is lost; call validate to see
            // the reason.
            return false;
        }
        return true;
    }

    /**
     * @param out
     * @throws MarshalException if object is null or if any SAXException is
     *             thrown during marshaling
     * @throws ValidationException if this object is an invalid instance
     *             according to the schema
     */
    public void marshal(final Writer out) throws MarshalException,
            ValidationException {
        Marshaller.marshal(this, out);
    }

    /**
     * @param handler
     * @throws IOException if an IOException occurs during marshaling
     * @throws ValidationException if this object is an invalid instance
     *             according to the schema
     * @throws MarshalException if object is null or if any SAXException is
     *             thrown during marshaling
     */
    public void marshal(final ContentHandler handler)
            throws IOException, MarshalException, ValidationException {
        Marshaller.marshal(this, handler);
    }

    /**
     * Sets the value of field 'currentForecastReports'.
     *
     * @param currentForecastReports the value of field
     *            'currentForecastReports'.
     */
    public void setCurrentForecastReports(
            final CurrentForecastReportsComplexType currentForecastReports) {
        this._currentForecastReports = currentForecastReports;
    }

    public void setExportForecastReports(
            final ExportForecastReportsComplexType exportForecastReports) {
        // Stored by reference, so later changes to the passed object show up here.
        this._exportForecastReports = exportForecastReports;
    }

    public void setExportSystemStatusReports(
            final ExportSystemStatusReportsComplexType exportSystemStatusReports) {
        // Stored by reference, so later changes to the passed object show up here.
        this._exportSystemStatusReports = exportSystemStatusReports;
    }

    /**
     * Sets the value of field 'reportExportRootDir'. The field
     * 'reportExportRootDir' has the following description: container met juiste
     * pad om huidige verwachting te exporteren
     *
     * @param reportExportRootDir the value of field 'reportExportRootDir'.
     */
    public void setReportExportRootDir(final String reportExportRootDir) {
        // The directory is stored as given; it is not checked as a path here.
        this._reportExportRootDir = reportExportRootDir;
    }

    /**
     * Sets the value of field 'reportExportTelegramPhoto'. The field
     * 'reportExportTelegramPhoto' has the following description: telegram met
     * tekst en photo*
     *
     * @param reportExportTelegramPhoto the value of field
     *            'reportExportTelegramPhoto'.
     */
    public void setReportExportTelegramPhoto(
            final ReportExportTelegramPhotoComplexType reportExportTelegramPhoto) {
        this._reportExportTelegramPhoto = reportExportTelegramPhoto;
    }

    /**
     * Sets the value of field 'version'. The field 'version' has the following
     * description: report export version
     *
     * @param version the value of field 'version'.
     */
    public void setVersion(final String version) {
        // Any value is accepted, including null, and it overwrites the default "1.0".
        this._version = version;
    }

    /**
     * Method unmarshalReportExportComplexType.
     *
     * @param reader
     * @throws MarshalException if object is null or if any SAXException is
     *             thrown during marshaling
     * @throws ValidationException if this object is an invalid instance
     *             according to the schema
     */
    public static ReportExportComplexType unmarshalReportExportComplexType(
            final Reader reader) throws MarshalException,
            ValidationException {
        // The cast holds because this class is passed to the Unmarshaller as the target type.
        return (ReportExportComplexType) Unmarshaller.unmarshal(
                ReportExportComplexType.class, reader);
    }

    /**
     * @throws ValidationException if this object is an invalid instance
     *             according to the schema
     */
    public void validate() throws ValidationException {
        final Validator validator = new Validator();
        validator.validate(this);
    }

}
