/*
 * Bean for the tidal constituents generation function. It holds a choice holder, an output
 * variable and a class name string, and extends a base type for functions with coefficient sets.
 * The class name starts as the fully qualified name of the function implementation. Every accessor
 * reads or writes its field directly, without copying or checks.
 */
package nl.ixvodex.fews.castor;

/**
 * Class GenerationTidalConstituentsComplexType.
 * 
 * Bound through GenerationTidalConstituentsComplexTypeDescriptor; fields and XML names follow the descriptor.
 */
public class GenerationTidalConstituentsComplexType extends FunctionWithCoefficientSetBaseComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    /**
     * Field _generationTidalConstituentsComplexTypeChoice.
     */
    private GenerationTidalConstituentsComplexTypeChoice _generationTidalConstituentsComplexTypeChoice;

    /**
     * Field _outputVariable.
     */
    private OutputVariableComplexType _outputVariable;

    /**
     * Field _className.
     */
    private java.lang.String _className = "nl.ixvodex.fews.system.plugin.transformationmodule.function.implementation.generation.GenerationTidalConstituentsFunction";


      //----------------/
     //- Constructors -/
    //----------------/

    public GenerationTidalConstituentsComplexType() {
        // The field initialisers run after super() returns, so _className already holds the
        // implementation name before the next line.
        super();
        // This stores the same string the field initialiser gave, so the final value does not
        // change. Renaming the implementation class means editing both literals, or they will
        // disagree.
        setClassName("nl.ixvodex.fews.system.plugin.transformationmodule.function.implementation.generation.GenerationTidalConstituentsFunction");
    }


      //-----------/
     //- Methods -/
    //-----------/

    public java.lang.String getClassName() {
        // Returns the current value, which may be null after setClassName(null); nothing here
        // checks it.
        return this._className;
    }

    public GenerationTidalConstituentsComplexTypeChoice getGenerationTidalConstituentsComplexTypeChoice() {
        return this._generationTidalConstituentsComplexTypeChoice;
    }

    public OutputVariableComplexType getOutputVariable() {
        return this._outputVariable;
    }

    public void setClassName(final java.lang.String className) {
        this._className = className;
    }

    /**
     * The choice holder is stored as given. Null is accepted and clears it.
     */
    public void setGenerationTidalConstituentsComplexTypeChoice(final GenerationTidalConstituentsComplexTypeChoice generationTidalConstituentsComplexTypeChoice) {
        this._generationTidalConstituentsComplexTypeChoice = generationTidalConstituentsComplexTypeChoice;
    }

    public void setOutputVariable(final OutputVariableComplexType outputVariable) {
        this._outputVariable = outputVariable;
    }

}
