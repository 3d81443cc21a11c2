/*
 * Holds the crest-function alternative of a coefficient set functions element, with single, double
 * and triple crest functions each kept in its own field. Each setter writes only its own field,
 * and the other two keep their values.
 */
package nl.ixvodex.fews.castor;

/**
 * Class StructureCrumpWeirCoefficientSetFunctionsComplexTypeChoice.
 * 
 * Bound through StructureCrumpWeirCoefficientSetFunctionsComplexTypeChoiceDescriptor; fields and XML names follow the descriptor.
 */
public class StructureCrumpWeirCoefficientSetFunctionsComplexTypeChoice implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    /**
     * Field _singleCrest.
     */
    private StructureCrumpWeirSingleCrestFunctionsComplexType _singleCrest;

    /**
     * Field _doubleCrest.
     */
    private StructureCrumpWeirDoubleCrestFunctionsComplexType _doubleCrest;

    /**
     * Field _tripleCrest.
     */
    private StructureCrumpWeirTripleCrestFunctionsComplexType _tripleCrest;


      //----------------/
     //- Constructors -/
    //----------------/

    public StructureCrumpWeirCoefficientSetFunctionsComplexTypeChoice() {
        // Leaves all three crest fields null until a setter is called.
        super();
    }


      //-----------/
     //- Methods -/
    //-----------/

    public StructureCrumpWeirDoubleCrestFunctionsComplexType getDoubleCrest() {
        // Returns null when no double-crest functions were set, as the other two getters do for
        // their own fields.
        return this._doubleCrest;
    }

    public StructureCrumpWeirSingleCrestFunctionsComplexType getSingleCrest() {
        return this._singleCrest;
    }

    public StructureCrumpWeirTripleCrestFunctionsComplexType getTripleCrest() {
        return this._tripleCrest;
    }

    /**
     * Replaces only the double-crest field; passing null clears it.
     */
    public void setDoubleCrest(final StructureCrumpWeirDoubleCrestFunctionsComplexType doubleCrest) {
        this._doubleCrest = doubleCrest;
    }

    public void setSingleCrest(final StructureCrumpWeirSingleCrestFunctionsComplexType singleCrest) {
        this._singleCrest = singleCrest;
    }

    public void setTripleCrest(final StructureCrumpWeirTripleCrestFunctionsComplexType tripleCrest) {
        this._tripleCrest = tripleCrest;
    }

}
