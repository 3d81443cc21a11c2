package nl.ixvodex.fews.castor;

/**
 * Class MaximumAroundPeakComplexType.
 */
@SuppressWarnings("serial")
public class MaximumAroundPeakComplexType extends nl.ixvodex.fews.castor.FunctionBaseComplexType
implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private nl.ixvodex.fews.castor.InputVariableComplexType _inputVariable;

    /**
     * The peaks input is a second InputVariableComplexType, separate from _inputVariable. The
     * descriptor makes both required.
     */
    private nl.ixvodex.fews.castor.InputVariableComplexType _inputPeaksVariable;

    private nl.ixvodex.fews.castor.MaximumAroundPeakSearchPeriodChoiceGroup _maximumAroundPeakSearchPeriodChoiceGroup;

    /**
     * Of the four outputs, only this one is required by MaximumAroundPeakComplexTypeDescriptor.
     * _maximumAtPeakTime, _valueDifference and _timeDifference may stay null.
     */
    private nl.ixvodex.fews.castor.OutputVariableComplexType _maximumAtActualTime;

    private nl.ixvodex.fews.castor.OutputVariableComplexType _maximumAtPeakTime;

    private nl.ixvodex.fews.castor.OutputVariableComplexType _valueDifference;

    private nl.ixvodex.fews.castor.OutputVariableComplexType _timeDifference;

    /**
     * Value of field 'className'.
     */
    private java.lang.String _className;


      //----------------/
     //- Constructors -/
    //----------------/

    public MaximumAroundPeakComplexType() {
        super();
        // Presets className to the fully qualified name of the function implementation. A fresh
        // instance therefore already meets the descriptor's rule that className be a non-empty
        // string. setClassName can still replace it.
        setClassName("nl.ixvodex.fews.system.plugin.transformationmodule.function.implementation.selection.MaximumAroundPeakFunction");
    }


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Returns the value of field 'className'.
     * 
     * @return the value of field 'className'.
     */
    @Override
    public java.lang.String getClassName(
    ) {
        // Reads only this class's _className, which the constructor has already filled.
        return this._className;
    }

    /**
     * Returns the value of field 'inputPeaksVariable'.
     * 
     * @return the value of field 'inputPeaksVariable'.
     */
    public nl.ixvodex.fews.castor.InputVariableComplexType getInputPeaksVariable(
    ) {
        return this._inputPeaksVariable;
    }

    /**
     * Returns the value of field 'inputVariable'.
     * 
     * @return the value of field 'inputVariable'.
     */
    public nl.ixvodex.fews.castor.InputVariableComplexType getInputVariable(
    ) {
        return this._inputVariable;
    }

    /**
     * Returns the value of field
     * 'maximumAroundPeakSearchPeriodChoiceGroup'.
     * 
     * @return the value of field
     * 'maximumAroundPeakSearchPeriodChoiceGroup'.
     */
    public nl.ixvodex.fews.castor.MaximumAroundPeakSearchPeriodChoiceGroup getMaximumAroundPeakSearchPeriodChoiceGroup(
    ) {
        return this._maximumAroundPeakSearchPeriodChoiceGroup;
    }

    /**
     * Returns the value of field 'maximumAtActualTime'.
     * 
     * @return the value of field 'maximumAtActualTime'.
     */
    public nl.ixvodex.fews.castor.OutputVariableComplexType getMaximumAtActualTime(
    ) {
        return this._maximumAtActualTime;
    }

    /**
     * Returns the value of field 'maximumAtPeakTime'.
     * 
     * @return the value of field 'maximumAtPeakTime'.
     */
    public nl.ixvodex.fews.castor.OutputVariableComplexType getMaximumAtPeakTime(
    ) {
        return this._maximumAtPeakTime;
    }

    /**
     * Returns the value of field 'timeDifference'.
     * 
     * @return the value of field 'timeDifference'.
     */
    public nl.ixvodex.fews.castor.OutputVariableComplexType getTimeDifference(
    ) {
        return this._timeDifference;
    }

    /**
     * Returns the value of field 'valueDifference'.
     * 
     * @return the value of field 'valueDifference'.
     */
    public nl.ixvodex.fews.castor.OutputVariableComplexType getValueDifference(
    ) {
        return this._valueDifference;
    }

    /**
     * Method isValid
     * 
     * @return boolean
     */
    @Override
    public boolean isValid(
    ) {
        // Any schema violation becomes false here. The ValidationException and its message are
        // lost.
        try {
            validate();
        } catch (org.exolab.castor.xml.ValidationException vex) {
            return false;
        }
        return true;
    }

    /**
     * Method marshal
     * 
     * @param out
     * @throws org.exolab.castor.xml.MarshalException if object is
     * null or if any SAXException is thrown during marshaling
     * @throws org.exolab.castor.xml.ValidationException if this
     * object is an invalid instance according to the schema
     */
    @Override
    public void marshal(
            final java.io.Writer out)
    throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        // Delegates to Castor's static Marshaller, which looks up
        // MaximumAroundPeakComplexTypeDescriptor for the field layout and element order.
        org.exolab.castor.xml.Marshaller.marshal(this, out);
    }

    /**
     * Method marshal
     * 
     * @param handler
     * @throws java.io.IOException if an IOException occurs during
     * marshaling
     * @throws org.exolab.castor.xml.ValidationException if this
     * object is an invalid instance according to the schema
     * @throws org.exolab.castor.xml.MarshalException if object is
     * null or if any SAXException is thrown during marshaling
     */
    @Override
    public void marshal(
            final org.xml.sax.ContentHandler handler)
    throws java.io.IOException, org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        org.exolab.castor.xml.Marshaller.marshal(this, handler);
    }

    /**
     * Sets the value of field 'className'.
     * 
     * @param className the value of field 'className'.
     */
    @Override
    public void setClassName(
            final java.lang.String className) {
        // Overrides the base setter. Both the constructor preset and unmarshalled values land in
        // this class's field.
        this._className = className;
    }

    /**
     * Sets the value of field 'inputPeaksVariable'.
     * 
     * @param inputPeaksVariable the value of field
     * 'inputPeaksVariable'.
     */
    public void setInputPeaksVariable(
            final nl.ixvodex.fews.castor.InputVariableComplexType inputPeaksVariable) {
        // Accepts null. The peaks input is required, so a null here makes validate fail.
        this._inputPeaksVariable = inputPeaksVariable;
    }

    /**
     * Sets the value of field 'inputVariable'.
     * 
     * @param inputVariable the value of field 'inputVariable'.
     */
    public void setInputVariable(
            final nl.ixvodex.fews.castor.InputVariableComplexType inputVariable) {
        // Accepts null. The input is required, so a null here makes validate fail.
        this._inputVariable = inputVariable;
    }

    /**
     * Sets the value of field
     * 'maximumAroundPeakSearchPeriodChoiceGroup'.
     * 
     * @param maximumAroundPeakSearchPeriodChoiceGroup the value of
     * field 'maximumAroundPeakSearchPeriodChoiceGroup'.
     */
    public void setMaximumAroundPeakSearchPeriodChoiceGroup(
            final nl.ixvodex.fews.castor.MaximumAroundPeakSearchPeriodChoiceGroup maximumAroundPeakSearchPeriodChoiceGroup) {
        // Accepts null. The search period group is required, so a null here makes validate fail.
        this._maximumAroundPeakSearchPeriodChoiceGroup = maximumAroundPeakSearchPeriodChoiceGroup;
    }

    /**
     * Sets the value of field 'maximumAtActualTime'.
     * 
     * @param maximumAtActualTime the value of field
     * 'maximumAtActualTime'.
     */
    public void setMaximumAtActualTime(
            final nl.ixvodex.fews.castor.OutputVariableComplexType maximumAtActualTime) {
        // Required output. A null here makes validate fail.
        this._maximumAtActualTime = maximumAtActualTime;
    }

    /**
     * Sets the value of field 'maximumAtPeakTime'.
     * 
     * @param maximumAtPeakTime the value of field
     * 'maximumAtPeakTime'.
     */
    public void setMaximumAtPeakTime(
            final nl.ixvodex.fews.castor.OutputVariableComplexType maximumAtPeakTime) {
        // Optional output. null simply leaves the element out.
        this._maximumAtPeakTime = maximumAtPeakTime;
    }

    /**
     * Sets the value of field 'timeDifference'.
     * 
     * @param timeDifference the value of field 'timeDifference'.
     */
    public void setTimeDifference(
            final nl.ixvodex.fews.castor.OutputVariableComplexType timeDifference) {
        this._timeDifference = timeDifference;
    }

    /**
     * Sets the value of field 'valueDifference'.
     * 
     * @param valueDifference the value of field 'valueDifference'.
     */
    public void setValueDifference(
            final nl.ixvodex.fews.castor.OutputVariableComplexType valueDifference) {
        this._valueDifference = valueDifference;
    }

    /**
     * Method unmarshalMaximumAroundPeakComplexType
     * 
     * @param reader
     * @throws org.exolab.castor.xml.MarshalException if object is
     * null or if any SAXException is thrown during marshaling
     * @throws org.exolab.castor.xml.ValidationException if this
     * object is an invalid instance according to the schema
     * @return MaximumAroundPeakComplexType
     */
    public static nl.ixvodex.fews.castor.MaximumAroundPeakComplexType unmarshalMaximumAroundPeakComplexType(
            final java.io.Reader reader)
    throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        // The cast holds because this class is passed to unmarshal as the target type.
        return (nl.ixvodex.fews.castor.MaximumAroundPeakComplexType) org.exolab.castor.xml.Unmarshaller.unmarshal(nl.ixvodex.fews.castor.MaximumAroundPeakComplexType.class, reader);
    }

    /**
     * Method validate
     * 
     * @throws org.exolab.castor.xml.ValidationException if this
     * object is an invalid instance according to the schema
     */
    @Override
    public void validate(
    )
    throws org.exolab.castor.xml.ValidationException {
        // Applies the rules declared in MaximumAroundPeakComplexTypeDescriptor. These are four
        // required fields and a className of at least one character.
        org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
        validator.validate(this);
    }

}
