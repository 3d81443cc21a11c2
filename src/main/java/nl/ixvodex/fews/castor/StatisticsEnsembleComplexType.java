/*
 * Holds one input and one output variable for an ensemble statistics function, and sets the
 * implementation class name when it is built. StatisticsEnsembleComplexTypeDescriptor binds both
 * fields as required XML child elements in the fews namespace through the getters and setters
 * here.
 */
package nl.ixvodex.fews.castor;

/**
 * Class StatisticsEnsembleComplexType.
 */
public class StatisticsEnsembleComplexType extends nl.ixvodex.fews.castor.FunctionBaseComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/


    private nl.ixvodex.fews.castor.InputVariableComplexType _inputVariable;

    private nl.ixvodex.fews.castor.OutputVariableComplexType _outputVariable;


      //----------------/
     //- Constructors -/
    //----------------/

    public StatisticsEnsembleComplexType() {
        super();
        // This runs after super(), so it writes over anything the base constructor put in the
        // class name.
        setClassName("nl.ixvodex.fews.system.plugin.transformationmodule.function.implementation.statistics.StatisticsSingleTimeFunction");
    } //-- nl.ixvodex.fews.castor.StatisticsEnsembleComplexType()


      //-----------/
     //- Methods -/
    //-----------/

    public nl.ixvodex.fews.castor.InputVariableComplexType getInputVariable() {
        return this._inputVariable;
    }

    public void setInputVariable(final nl.ixvodex.fews.castor.InputVariableComplexType inputVariable) {
        // Stores the reference as given, with no null check. The descriptor's handler calls this
        // during unmarshalling and passes InputVariableComplexType::new as its factory.
        this._inputVariable = inputVariable;
    }

    public nl.ixvodex.fews.castor.OutputVariableComplexType getOutputVariable() {
        return this._outputVariable;
    }

    public void setOutputVariable(final nl.ixvodex.fews.castor.OutputVariableComplexType outputVariable) {
        // The same pattern as setInputVariable. The descriptor marks this element as required, so
        // it is checked at validation time, not here.
        this._outputVariable = outputVariable;
    }

}
