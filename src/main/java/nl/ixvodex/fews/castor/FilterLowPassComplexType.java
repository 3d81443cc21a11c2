/*
 * Holds the settings of one low-pass filter function: an input variable, a choice object with the
 * coefficient data, an output variable and the name of the implementing class. Castor fills these
 * through the setters while reading XML and reads them back through the getters when writing, as
 * wired in FilterLowPassComplexTypeDescriptor. Every object field starts as null except the class
 * name, which starts at a fixed default.
 */
package nl.ixvodex.fews.castor;

/**
 * Class FilterLowPassComplexType.
 * 
 * The low pass filter: its input, the coefficient sets (the a and b coefficients) and the output.
 */
public class FilterLowPassComplexType extends nl.ixvodex.fews.castor.FunctionWithCoefficientSetBaseComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private nl.ixvodex.fews.castor.InputVariableComplexType _inputVariable;

    /**
     * Null until set; the descriptor marks this field required, so validation rejects an instance
     * left without it.
     */
    private nl.ixvodex.fews.castor.FilterLowPassComplexTypeChoice _filterLowPassComplexTypeChoice;

    private nl.ixvodex.fews.castor.OutputVariableComplexType _outputVariable;

    /**
     * Kept when the XML has no className element; a className value in the document replaces it
     * through setClassName.
     */
    private String _className = "nl.ixvodex.fews.system.plugin.transformationmodule.function.implementation.filter.FilterLowPassFunction";


      //----------------/
     //- Constructors -/
    //----------------/

    public FilterLowPassComplexType() {
        super();
    }


      //-----------/
     //- Methods -/
    //-----------/

    @Override
    public String getClassName() {
        return this._className;
    }

    public nl.ixvodex.fews.castor.OutputVariableComplexType getOutputVariable() {
        return this._outputVariable;
    }

    public nl.ixvodex.fews.castor.InputVariableComplexType getInputVariable() {
        return this._inputVariable;
    }

    public nl.ixvodex.fews.castor.FilterLowPassComplexTypeChoice getFilterLowPassComplexTypeChoice() {
        return this._filterLowPassComplexTypeChoice;
    }

    @Override
    public void setClassName(final String className) {
        this._className = className;
    }

    public void setOutputVariable(final nl.ixvodex.fews.castor.OutputVariableComplexType outputVariable) {
        this._outputVariable = outputVariable;
    }

    public void setInputVariable(final nl.ixvodex.fews.castor.InputVariableComplexType inputVariable) {
        this._inputVariable = inputVariable;
    }

    public void setFilterLowPassComplexTypeChoice(final nl.ixvodex.fews.castor.FilterLowPassComplexTypeChoice filterLowPassComplexTypeChoice) {
        this._filterLowPassComplexTypeChoice = filterLowPassComplexTypeChoice;
    }

}
