/*
 * A plain bean. All five fields start null. Each getter returns its field as it is, and each
 * setter stores its argument without checks, null included, so a run may be only partly filled.
 */
package nl.ixvodex.fews.archiveserver.gen;

/**
 * One forecast run of an archive manifest: workflow, time zero and the build, configuration and
 * JRE it ran with.
 */
public class ForecastRun implements java.io.Serializable {

    private String _workflowId;

    /**
     * Keeps the caller's Date object itself, not a copy, so later changes to that object change
     * this run's time zero too.
     */
    private java.util.Date _time0;

    private String _buildId;

    private String _configurationId;

    private String _jreId;

    public String getWorkflowId() {
        return this._workflowId;
    }

    public void setWorkflowId(final String workflowId) {
        this._workflowId = workflowId;
    }

    public java.util.Date getTime0() {
        return this._time0;
    }

    public void setTime0(final java.util.Date time0) {
        this._time0 = time0;
    }

    public String getBuildId() {
        return this._buildId;
    }

    public void setBuildId(final String buildId) {
        this._buildId = buildId;
    }

    public String getConfigurationId() {
        return this._configurationId;
    }

    public void setConfigurationId(final String configurationId) {
        this._configurationId = configurationId;
    }

    public String getJreId() {
        return this._jreId;
    }

    public void setJreId(final String jreId) {
        this._jreId = jreId;
    }
}
