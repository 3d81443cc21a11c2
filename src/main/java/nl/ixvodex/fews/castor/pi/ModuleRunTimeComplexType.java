/*
 * Holds the run-time expectations for one module instance: three identifiers, an expected start
 * time, an expected completion time and two durations. Castor's static Marshaller and Unmarshaller
 * move it to and from XML. The two long durations cannot be null, so each has a boolean presence
 * flag that its setter raises and its delete method clears. Validation goes through Castor's
 * Validator, and isValid turns a failure into false.
 */
package nl.ixvodex.fews.castor.pi;

/**
 * Class ModuleRunTimeComplexType.
 */
@SuppressWarnings("all")
public class ModuleRunTimeComplexType implements java.io.Serializable {

    private java.lang.String _mcId;

    private java.lang.String _workflowId;

    private java.lang.String _moduleInstanceId;

    private DateTimeComplexType _expectedStartTime;

    private DateTimeComplexType _expectedCompletionTime;

    /**
     * Holds 0 after construction, so read it only when hasExpectedPendingDuration is true, since 0
     * is also a value that can be stored.
     */
    private long _expectedPendingDuration;

    /** keeps track of state for field: _expectedPendingDuration */
    private boolean _has_expectedPendingDuration;

    private long _expectedRunningDuration;

    /** keeps track of state for field: _expectedRunningDuration */
    private boolean _has_expectedRunningDuration;


    /**
     * Leaves every field at its default: strings and times null, durations 0 and both presence
     * flags false.
     */
    public ModuleRunTimeComplexType() {

    }

    /**
     * Clears only the flag; the old value stays in the field, and getExpectedPendingDuration still
     * returns it.
     */
    public void deleteExpectedPendingDuration() {
        this._has_expectedPendingDuration= false;
    }

    public void deleteExpectedRunningDuration() {
        this._has_expectedRunningDuration= false;
    }

    public DateTimeComplexType getExpectedCompletionTime() {
        return this._expectedCompletionTime;
    }

    public long getExpectedPendingDuration() {
        return this._expectedPendingDuration;
    }

    public long getExpectedRunningDuration() {
        return this._expectedRunningDuration;
    }

    public DateTimeComplexType getExpectedStartTime() {
        return this._expectedStartTime;
    }

    public java.lang.String getMcId() {
        return this._mcId;
    }

    public java.lang.String getModuleInstanceId() {
        return this._moduleInstanceId;
    }

    public java.lang.String getWorkflowId() {
        return this._workflowId;
    }

    public boolean hasExpectedPendingDuration() {
        return this._has_expectedPendingDuration;
    }

    public boolean hasExpectedRunningDuration() {
        return this._has_expectedRunningDuration;
    }

    /**
     * Any ValidationException becomes false and its message is dropped; call validate directly to
     * learn why an instance fails.
     */
    public boolean isValid() {
        try {
            validate();
        } catch (org.exolab.castor.xml.ValidationException vex) {
            return false;
        }
        return true;
    }

    public void marshal(java.io.Writer out)
            throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        org.exolab.castor.xml.Marshaller.marshal(this, out);
    }

    public void marshal(org.xml.sax.ContentHandler handler)
            throws java.io.IOException, org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        org.exolab.castor.xml.Marshaller.marshal(this, handler);
    }

    public void setExpectedCompletionTime(DateTimeComplexType expectedCompletionTime) {
        this._expectedCompletionTime = expectedCompletionTime;
    }

    /**
     * Raises the flag even for 0: after setExpectedPendingDuration(0), hasExpectedPendingDuration
     * returns true, while a fresh instance returns false with the same stored 0.
     */
    public void setExpectedPendingDuration(long expectedPendingDuration) {
        this._expectedPendingDuration= expectedPendingDuration;
        this._has_expectedPendingDuration= true;
    }

    public void setExpectedRunningDuration(long expectedRunningDuration) {
        this._expectedRunningDuration= expectedRunningDuration;
        this._has_expectedRunningDuration= true;
    }

    public void setExpectedStartTime(DateTimeComplexType expectedStartTime) {
        this._expectedStartTime = expectedStartTime;
    }

    public void setMcId(java.lang.String mcId) {
        this._mcId = mcId;
    }

    public void setModuleInstanceId(java.lang.String moduleInstanceId) {
        this._moduleInstanceId = moduleInstanceId;
    }

    public void setWorkflowId(java.lang.String workflowId) {
        this._workflowId = workflowId;
    }

    /**
     * The cast is needed because Unmarshaller.unmarshal returns Object.
     */
    public static ModuleRunTimeComplexType unmarshalModuleRunTimeComplexType(java.io.Reader reader)
            throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        return (ModuleRunTimeComplexType)
        org.exolab.castor.xml.Unmarshaller.unmarshal(ModuleRunTimeComplexType.class, reader);
    }

    /**
     * Creates a new Validator on each call, which checks this object and throws
     * ValidationException when a rule is broken.
     */
    public void validate()
            throws org.exolab.castor.xml.ValidationException {
        org.exolab.castor.xml.Validator validator= new org.exolab.castor.xml.Validator();
        validator.validate(this);
    }

}
