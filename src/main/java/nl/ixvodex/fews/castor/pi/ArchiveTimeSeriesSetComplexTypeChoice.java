package nl.ixvodex.fews.castor.pi;

/**
 * Castor binding of the choice of ArchiveTimeSeriesSetComplexType: the time step as a configured
 * id or written out.
 */
public class ArchiveTimeSeriesSetComplexTypeChoice implements java.io.Serializable {

    private java.lang.String _timeStepId;

    private nl.ixvodex.fews.castor.pi.TimeStepComplexType _timeStep;

    public ArchiveTimeSeriesSetComplexTypeChoice() {
        super();
    }

    public nl.ixvodex.fews.castor.pi.TimeStepComplexType getTimeStep() {
        return this._timeStep;
    }

    public java.lang.String getTimeStepId() {
        return this._timeStepId;
    }

    public void setTimeStep(final nl.ixvodex.fews.castor.pi.TimeStepComplexType timeStep) {
        this._timeStep = timeStep;
    }

    public void setTimeStepId(final java.lang.String timeStepId) {
        this._timeStepId = timeStepId;
    }
}
