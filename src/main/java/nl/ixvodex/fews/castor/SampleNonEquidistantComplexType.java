/*
 * Holds the settings of one function from XML: the input variable with irregular time steps, an
 * interpolation type and an output variable, each kept as a plain field with a getter and setter.
 * The constructor also stores a fixed implementation class name through the inherited
 * setClassName.
 */
package nl.ixvodex.fews.castor;

/**
 * Class SampleNonEquidistantComplexType.
 * 
 * Bound through SampleNonEquidistantComplexTypeDescriptor; fields and XML names follow the descriptor.
 */
public class SampleNonEquidistantComplexType extends FunctionBaseComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    /**
     * Field _nonEquidistantInputVariable.
     */
    private InputVariableComplexType _nonEquidistantInputVariable;

    /**
     * Field _interpolationType.
     */
    private nl.ixvodex.fews.castor.types.SampleNonEquidistantInterpolationTypeEnumStringType _interpolationType;

    /**
     * Field _outputVariable.
     */
    private OutputVariableComplexType _outputVariable;


      //----------------/
     //- Constructors -/
    //----------------/

    public SampleNonEquidistantComplexType() {
        super();
        // Runs after super() so the fixed name is set once base construction is done; a later
        // setClassName call can still replace it.
        setClassName("nl.ixvodex.fews.system.plugin.transformationmodule.function.implementation.sample.NonEquidistantToEquidistantFunction");
    }


      //-----------/
     //- Methods -/
    //-----------/

    public nl.ixvodex.fews.castor.types.SampleNonEquidistantInterpolationTypeEnumStringType getInterpolationType() {
        // Returns null until setInterpolationType has been called, because the constructor leaves
        // this field unset.
        return this._interpolationType;
    }

    public InputVariableComplexType getNonEquidistantInputVariable() {
        return this._nonEquidistantInputVariable;
    }

    public OutputVariableComplexType getOutputVariable() {
        return this._outputVariable;
    }

    /**
     * Stores the reference as given, with no null check or copy.
     */
    public void setInterpolationType(final nl.ixvodex.fews.castor.types.SampleNonEquidistantInterpolationTypeEnumStringType interpolationType) {
        this._interpolationType = interpolationType;
    }

    public void setNonEquidistantInputVariable(final InputVariableComplexType nonEquidistantInputVariable) {
        this._nonEquidistantInputVariable = nonEquidistantInputVariable;
    }

    /**
     * Overwrites any earlier output variable; passing null clears it.
     */
    public void setOutputVariable(final OutputVariableComplexType outputVariable) {
        this._outputVariable = outputVariable;
    }

}
