/*
 * Holds six optional property objects, one per kind of attribute: location, loop location,
 * qualifier, parameter, module instance and activity module instance. Each is read and written
 * through its own getter and setter, with no checks and no shared logic between them. Setting one
 * field leaves the other five untouched, so nothing in this class limits how many are set at once.
 */
package nl.ixvodex.fews.castor;

/**
 * Class WorkflowPropertiesAttributeChoice.
 * 
 * Bound through WorkflowPropertiesAttributeChoiceDescriptor; fields and XML names follow the descriptor.
 */
public class WorkflowPropertiesAttributeChoice implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    /**
     * Field _locationAttribute.
     */
    private LocationAttributePropertyComplexType _locationAttribute;

    /**
     * Field _loopLocationAttribute.
     */
    private LoopLocationPropertyComplexType _loopLocationAttribute;

    /**
     * Field _qualifierAttribute.
     */
    private QualifierAttributePropertyComplexType _qualifierAttribute;

    /**
     * Field _parameterAttribute.
     */
    private ParameterAttributePropertyComplexType _parameterAttribute;

    /**
     * Field _moduleInstanceAttribute.
     */
    private ModuleInstanceAttributePropertyComplexType _moduleInstanceAttribute;

    /**
     * Field _activityModuleInstanceAttribute.
     */
    private ActivityModuleInstancePropertyComplexType _activityModuleInstanceAttribute;


      //----------------/
     //- Constructors -/
    //----------------/

    public WorkflowPropertiesAttributeChoice() {
        // Only calls the Object constructor, so all six fields start null.
        super();
    }


      //-----------/
     //- Methods -/
    //-----------/

    public ActivityModuleInstancePropertyComplexType getActivityModuleInstanceAttribute() {
        // Returns the stored reference itself, not a copy, so changes to the returned object show
        // up here too.
        return this._activityModuleInstanceAttribute;
    }

    /**
     * Null until setLocationAttribute is called with a value.
     */
    public LocationAttributePropertyComplexType getLocationAttribute() {
        return this._locationAttribute;
    }

    /**
     * The field name ends in Attribute while its type is LoopLocationPropertyComplexType; both are
     * used as they stand.
     */
    public LoopLocationPropertyComplexType getLoopLocationAttribute() {
        return this._loopLocationAttribute;
    }

    public ModuleInstanceAttributePropertyComplexType getModuleInstanceAttribute() {
        return this._moduleInstanceAttribute;
    }

    public ParameterAttributePropertyComplexType getParameterAttribute() {
        return this._parameterAttribute;
    }

    public QualifierAttributePropertyComplexType getQualifierAttribute() {
        return this._qualifierAttribute;
    }

    /**
     * Accepts null, which clears the field; the other five fields keep their values.
     */
    public void setActivityModuleInstanceAttribute(final ActivityModuleInstancePropertyComplexType activityModuleInstanceAttribute) {
        this._activityModuleInstanceAttribute = activityModuleInstanceAttribute;
    }

    public void setLocationAttribute(final LocationAttributePropertyComplexType locationAttribute) {
        this._locationAttribute = locationAttribute;
    }

    public void setLoopLocationAttribute(final LoopLocationPropertyComplexType loopLocationAttribute) {
        this._loopLocationAttribute = loopLocationAttribute;
    }

    public void setModuleInstanceAttribute(final ModuleInstanceAttributePropertyComplexType moduleInstanceAttribute) {
        this._moduleInstanceAttribute = moduleInstanceAttribute;
    }

    public void setParameterAttribute(final ParameterAttributePropertyComplexType parameterAttribute) {
        this._parameterAttribute = parameterAttribute;
    }

    public void setQualifierAttribute(final QualifierAttributePropertyComplexType qualifierAttribute) {
        // Overwrites any earlier qualifier value without touching the other fields.
        this._qualifierAttribute = qualifierAttribute;
    }

}
