/*
 * Holds the parsed settings of one two-dimensional lookup function: two input variables, a wrapper
 * with its coefficient sets, and an output variable, on top of what
 * FunctionWithCoefficientSetBaseComplexType carries. The constructor presets the inherited class
 * name, and the Castor descriptor for this type fills the four fields through the plain getters
 * and setters below.
 */
package nl.ixvodex.fews.castor;

/**
 * Class TwoDimensionalLookupComplexType: the output looked up in a table of input1, input2, output rows.
 */
public class TwoDimensionalLookupComplexType extends nl.ixvodex.fews.castor.FunctionWithCoefficientSetBaseComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private nl.ixvodex.fews.castor.InputVariableComplexType _input1;

    private nl.ixvodex.fews.castor.InputVariableComplexType _input2;

    /**
     * Container for the coefficient sets; null until set, since the constructor does not create
     * one.
     */
    private nl.ixvodex.fews.castor.TwoDimensionalLookupComplexTypeChoice _twoDimensionalLookupComplexTypeChoice;

    private nl.ixvodex.fews.castor.OutputVariableComplexType _output;


      //----------------/
     //- Constructors -/
    //----------------/

    public TwoDimensionalLookupComplexType() {
        super();
        // Default implementation class name; if the XML has a className element, unmarshalling
        // calls setClassName and replaces it, otherwise this value stays.
        setClassName("nl.ixvodex.fews.system.plugin.transformationmodule.function.implementation.lookup.TwoDimensionalLookupFunction");
    }


      //-----------/
     //- Methods -/
    //-----------/

    public nl.ixvodex.fews.castor.InputVariableComplexType getInput1() {
        return this._input1;
    }

    public void setInput1(final nl.ixvodex.fews.castor.InputVariableComplexType input1) {
        this._input1 = input1;
    }

    public nl.ixvodex.fews.castor.InputVariableComplexType getInput2() {
        return this._input2;
    }

    public void setInput2(final nl.ixvodex.fews.castor.InputVariableComplexType input2) {
        this._input2 = input2;
    }

    public nl.ixvodex.fews.castor.TwoDimensionalLookupComplexTypeChoice getTwoDimensionalLookupComplexTypeChoice() {
        return this._twoDimensionalLookupComplexTypeChoice;
    }

    public void setTwoDimensionalLookupComplexTypeChoice(final nl.ixvodex.fews.castor.TwoDimensionalLookupComplexTypeChoice twoDimensionalLookupComplexTypeChoice) {
        this._twoDimensionalLookupComplexTypeChoice = twoDimensionalLookupComplexTypeChoice;
    }

    public nl.ixvodex.fews.castor.OutputVariableComplexType getOutput() {
        return this._output;
    }

    public void setOutput(final nl.ixvodex.fews.castor.OutputVariableComplexType output) {
        this._output = output;
    }

}
