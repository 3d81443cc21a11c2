/*
 * A plain bean with no checks. Every field starts null, the forecast runs included, so callers
 * must test getForecastRuns for null before reading runs from it. marshal passes this object, with
 * its nested ForecastRuns and each ForecastRun, to Castor's static Marshaller, which writes the
 * XML to the given writer.
 */
package nl.ixvodex.fews.archiveserver.gen;

/**
 * The manifest of a forecast archive zip (ArchiveManifest.xml): description, region, user,
 * creation time, FSS source and the forecast runs. Castor reads and writes it by introspection.
 */
public class ZipArchive implements java.io.Serializable {

    private String _description;

    private String _regionId;

    private String _user;

    /**
     * The same Date object passed to the setter is kept, so the caller's later changes to it show
     * here.
     */
    private java.util.Date _creationTime;

    private String _fssSource;

    private ForecastRuns _forecastRuns;

    public String getDescription() {
        return this._description;
    }

    public void setDescription(final String description) {
        this._description = description;
    }

    public String getRegionId() {
        return this._regionId;
    }

    public void setRegionId(final String regionId) {
        this._regionId = regionId;
    }

    public String getUser() {
        return this._user;
    }

    public void setUser(final String user) {
        this._user = user;
    }

    public java.util.Date getCreationTime() {
        return this._creationTime;
    }

    public void setCreationTime(final java.util.Date creationTime) {
        this._creationTime = creationTime;
    }

    public String getFssSource() {
        return this._fssSource;
    }

    public void setFssSource(final String fssSource) {
        this._fssSource = fssSource;
    }

    public ForecastRuns getForecastRuns() {
        return this._forecastRuns;
    }

    public void setForecastRuns(final ForecastRuns forecastRuns) {
        this._forecastRuns = forecastRuns;
    }

    /**
     * Failures during writing come back as MarshalException or ValidationException, and part of
     * the XML may already be in the writer.
     */
    public void marshal(final java.io.Writer out)
            throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        org.exolab.castor.xml.Marshaller.marshal(this, out);
    }
}
