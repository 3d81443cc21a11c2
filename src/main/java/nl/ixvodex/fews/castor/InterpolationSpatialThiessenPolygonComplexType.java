/*
 * Holds the input and output variable of the Thiessen polygon spatial interpolation and fixes the
 * class name of the function that runs it.
 * InterpolationSpatialThiessenPolygonComplexTypeDescriptor fills and reads these fields through
 * the getters and setters below.
 */
package nl.ixvodex.fews.castor;

/**
 * Class InterpolationSpatialThiessenPolygonComplexType.
 */
public class InterpolationSpatialThiessenPolygonComplexType extends FunctionBaseComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private InputVariableComplexType _inputVariable;

    private OutputVariableComplexType _outputVariable;


      //----------------/
     //- Constructors -/
    //----------------/

    public InterpolationSpatialThiessenPolygonComplexType() {
        super();
        // Runs after super(), so this name replaces any class name the base constructor may have
        // stored.
        setClassName("nl.ixvodex.fews.system.plugin.transformationmodule.function.implementation.interpolationspatial.InterpolationSpatialThiessenPolygonFunction");
    } //-- nl.ixvodex.fews.castor.InterpolationSpatialThiessenPolygonComplexType()


      //-----------/
     //- Methods -/
    //-----------/

    public InputVariableComplexType getInputVariable() {
        // Returns null until a caller or the unmarshaller sets it, and the descriptor rejects null
        // here because the element is required.
        return this._inputVariable;
    }

    public OutputVariableComplexType getOutputVariable() {
        return this._outputVariable;
    }

    public void setInputVariable(final InputVariableComplexType inputVariable) {
        // A plain assignment with no null check; a null only shows up when the object is
        // validated.
        this._inputVariable = inputVariable;
    }

    public void setOutputVariable(final OutputVariableComplexType outputVariable) {
        this._outputVariable = outputVariable;
    }

}
