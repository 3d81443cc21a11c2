package nl.ixvodex.fews.pi;

import nl.ixvodex.util.timeseries.DefaultTimeSeriesHeader;

/**
 * Time series header with the optional descriptive elements of a PI series header: longName,
 * sourceOrganisation, sourceSystem, fileDescription and region. They are null when absent.
 */
public class PiTimeSeriesHeader extends DefaultTimeSeriesHeader {
    private String longName = null;
    private String sourceOrganisation = null;
    private String sourceSystem = null;
    private String fileDescription = null;
    private String region = null;

    public PiTimeSeriesHeader() {
    }

    /**
     * A copy of header; the PI elements are copied too when header is a PI header.
     */
    public PiTimeSeriesHeader(nl.ixvodex.util.timeseries.TimeSeriesHeader header) {
        super(header);
        if (!(header instanceof PiTimeSeriesHeader)) return;
        PiTimeSeriesHeader piHeader = (PiTimeSeriesHeader) header;
        longName = piHeader.longName;
        sourceOrganisation = piHeader.sourceOrganisation;
        sourceSystem = piHeader.sourceSystem;
        fileDescription = piHeader.fileDescription;
        region = piHeader.region;
    }

    /**
     * A PI header: the copy of the base class would not equal its original (equals compares classes).
     */
    @Override
    public PiTimeSeriesHeader clone() {
        return new PiTimeSeriesHeader(this);
    }

    public String getLongName() {
        return longName;
    }

    public void setLongName(String longName) {
        this.longName = longName;
    }

    public String getSourceOrganisation() {
        return sourceOrganisation;
    }

    public void setSourceOrganisation(String sourceOrganisation) {
        this.sourceOrganisation = sourceOrganisation;
    }

    public String getSourceSystem() {
        return sourceSystem;
    }

    public void setSourceSystem(String sourceSystem) {
        this.sourceSystem = sourceSystem;
    }

    public String getFileDescription() {
        return fileDescription;
    }

    public void setFileDescription(String fileDescription) {
        this.fileDescription = fileDescription;
    }

    public String getRegion() {
        return region;
    }

    public void setRegion(String region) {
        this.region = region;
    }
}
