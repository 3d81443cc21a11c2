/*
 * Holds seventeen String parameter ids, one field for each status metric name, as a Castor-bound
 * bean with no collections, defaults or has-flags. Each field is read and written on its own by
 * its getter and setter, and all start as null until set or unmarshalled. Instances come from the
 * no-argument constructor or unmarshalMCStatusMetricComplexType, go out through marshal, and are
 * checked by validate or isValid, which run Castor's Validator over the whole object.
 */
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

public class MCStatusMetricComplexType implements Serializable {

    /**
     * Each field is a plain String reference with no default, so null means the id was never set.
     * No method in this class checks or converts its content.
     */
    private String _failedOverParameterId;
    private String _aliveRemoteMcCountParameterId;
    private String _taskQueueLengthParameterId;
    private String _activeTasksCountParameterId;
    private String _ocSessionsCountParameterId;
    private String _liveComponentCountParameterId;
    private String _oclListenerParameterId;
    private String _fslListenerParameterId;
    private String _synchListenerParameterId;
    private String _synchRunnerParameterId;
    private String _synchTaskListenerParameterId;
    private String _tmLauncherParameterId;
    private String _tmChaserParameterId;
    private String _tmLogProcessorParameterId;
    private String _sysMonListenerParameterId;
    private String _sysMonMonitorParameterId;
    private String _sysMonHeartbeatParameterId;

    /**
     * super() reaches only Object's constructor and nothing else is initialised, so every getter
     * returns null on a new instance.
     */
    public MCStatusMetricComplexType() {
        super();
    }

    /**
     * Returns the stored reference itself. Strings are immutable, so callers cannot change this
     * bean through the returned value.
     */
    public String getActiveTasksCountParameterId() {
        return _activeTasksCountParameterId;
    }

    public String getAliveRemoteMcCountParameterId() {
        return _aliveRemoteMcCountParameterId;
    }

    public String getFailedOverParameterId() {
        return _failedOverParameterId;
    }

    public String getFslListenerParameterId() {
        return _fslListenerParameterId;
    }

    public String getLiveComponentCountParameterId() {
        return _liveComponentCountParameterId;
    }

    public String getOcSessionsCountParameterId() {
        return _ocSessionsCountParameterId;
    }

    public String getOclListenerParameterId() {
        return _oclListenerParameterId;
    }

    public String getSynchListenerParameterId() {
        return _synchListenerParameterId;
    }

    public String getSynchRunnerParameterId() {
        return _synchRunnerParameterId;
    }

    public String getSynchTaskListenerParameterId() {
        return _synchTaskListenerParameterId;
    }

    public String getSysMonHeartbeatParameterId() {
        return _sysMonHeartbeatParameterId;
    }

    public String getSysMonListenerParameterId() {
        return _sysMonListenerParameterId;
    }

    public String getSysMonMonitorParameterId() {
        return _sysMonMonitorParameterId;
    }

    public String getTaskQueueLengthParameterId() {
        return _taskQueueLengthParameterId;
    }

    public String getTmChaserParameterId() {
        return _tmChaserParameterId;
    }

    public String getTmLauncherParameterId() {
        return _tmLauncherParameterId;
    }

    public String getTmLogProcessorParameterId() {
        return _tmLogProcessorParameterId;
    }

    /**
     * Any ValidationException becomes false and its message is lost; call validate directly to see
     * which rule failed.
     */
    public boolean isValid() {
        try {
            validate();
        } catch (ValidationException vex) {
            return false;
        }
        return true;
    }

    /**
     * Castor builds the XML from the getters' values and may validate while doing so, hence the
     * declared ValidationException.
     */
    public void marshal(Writer out) throws MarshalException, ValidationException {
        Marshaller.marshal(this, out);
    }

    /**
     * Same output as the Writer variant, delivered as SAX events to handler, which may also raise
     * IOException.
     */
    public void marshal(ContentHandler handler) throws IOException, MarshalException, ValidationException {
        Marshaller.marshal(this, handler);
    }

    /**
     * Setters store the reference as given, null included, and check nothing. Passing null returns
     * the field to the unset state.
     */
    public void setActiveTasksCountParameterId(String activeTasksCountParameterId) {
        this._activeTasksCountParameterId = activeTasksCountParameterId;
    }

    public void setAliveRemoteMcCountParameterId(String aliveRemoteMcCountParameterId) {
        this._aliveRemoteMcCountParameterId = aliveRemoteMcCountParameterId;
    }

    public void setFailedOverParameterId(String failedOverParameterId) {
        this._failedOverParameterId = failedOverParameterId;
    }

    public void setFslListenerParameterId(String fslListenerParameterId) {
        this._fslListenerParameterId = fslListenerParameterId;
    }

    public void setLiveComponentCountParameterId(String liveComponentCountParameterId) {
        this._liveComponentCountParameterId = liveComponentCountParameterId;
    }

    public void setOcSessionsCountParameterId(String ocSessionsCountParameterId) {
        this._ocSessionsCountParameterId = ocSessionsCountParameterId;
    }

    public void setOclListenerParameterId(String oclListenerParameterId) {
        this._oclListenerParameterId = oclListenerParameterId;
    }

    public void setSynchListenerParameterId(String synchListenerParameterId) {
        this._synchListenerParameterId = synchListenerParameterId;
    }

    public void setSynchRunnerParameterId(String synchRunnerParameterId) {
        this._synchRunnerParameterId = synchRunnerParameterId;
    }

    public void setSynchTaskListenerParameterId(String synchTaskListenerParameterId) {
        this._synchTaskListenerParameterId = synchTaskListenerParameterId;
    }

    public void setSysMonHeartbeatParameterId(String sysMonHeartbeatParameterId) {
        this._sysMonHeartbeatParameterId = sysMonHeartbeatParameterId;
    }

    public void setSysMonListenerParameterId(String sysMonListenerParameterId) {
        this._sysMonListenerParameterId = sysMonListenerParameterId;
    }

    public void setSysMonMonitorParameterId(String sysMonMonitorParameterId) {
        this._sysMonMonitorParameterId = sysMonMonitorParameterId;
    }

    public void setTaskQueueLengthParameterId(String taskQueueLengthParameterId) {
        this._taskQueueLengthParameterId = taskQueueLengthParameterId;
    }

    public void setTmChaserParameterId(String tmChaserParameterId) {
        this._tmChaserParameterId = tmChaserParameterId;
    }

    public void setTmLauncherParameterId(String tmLauncherParameterId) {
        this._tmLauncherParameterId = tmLauncherParameterId;
    }

    public void setTmLogProcessorParameterId(String tmLogProcessorParameterId) {
        this._tmLogProcessorParameterId = tmLogProcessorParameterId;
    }

    /**
     * Reads one XML document into a new instance. The cast holds because the target class is
     * passed to Unmarshaller, and failures come back as the declared exceptions.
     */
    public static MCStatusMetricComplexType unmarshalMCStatusMetricComplexType(Reader reader) throws MarshalException, ValidationException {
        return (MCStatusMetricComplexType) Unmarshaller.unmarshal(MCStatusMetricComplexType.class, reader);
    }

    /**
     * Creates a new Validator on each call, so separate calls share no validator state.
     */
    public void validate() throws ValidationException {
        Validator validator = new Validator();
        validator.validate(this);
    }
}
