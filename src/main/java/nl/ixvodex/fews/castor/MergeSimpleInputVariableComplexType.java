/*
 * Extends InputVariableComplexType with two enum-typed flags, an overruling source flag and an
 * overruling quality flag. Both fields start as null and change only through their setters, which
 * store the given reference without checks; nothing else is added to the parent's behaviour.
 */
package nl.ixvodex.fews.castor;

/**
 * Class MergeSimpleInputVariableComplexType.
 * 
 * Bound through MergeSimpleInputVariableComplexTypeDescriptor; fields and XML names follow the descriptor.
 */
public class MergeSimpleInputVariableComplexType extends InputVariableComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    /**
     * Field _overrulingSourceFlag.
     */
    private nl.ixvodex.fews.castor.types.MergeSimpleOverrulingSourceFlagEnumStringType _overrulingSourceFlag;

    /**
     * Field _overrulingQualityFlag.
     */
    private nl.ixvodex.fews.castor.types.MergeSimpleOverrulingQualityFlagEnumStringType _overrulingQualityFlag;


      //----------------/
     //- Constructors -/
    //----------------/

    public MergeSimpleInputVariableComplexType() {
        // Runs the InputVariableComplexType constructor so inherited fields get their initial
        // values.
        super();
    }


      //-----------/
     //- Methods -/
    //-----------/

    public nl.ixvodex.fews.castor.types.MergeSimpleOverrulingQualityFlagEnumStringType getOverrulingQualityFlag() {
        return this._overrulingQualityFlag;
    }

    public nl.ixvodex.fews.castor.types.MergeSimpleOverrulingSourceFlagEnumStringType getOverrulingSourceFlag() {
        return this._overrulingSourceFlag;
    }

    /**
     * Passing null returns the flag to its initial unset state.
     */
    public void setOverrulingQualityFlag(final nl.ixvodex.fews.castor.types.MergeSimpleOverrulingQualityFlagEnumStringType overrulingQualityFlag) {
        this._overrulingQualityFlag = overrulingQualityFlag;
    }

    /**
     * Same as the quality flag: the reference is stored as given, null included.
     */
    public void setOverrulingSourceFlag(final nl.ixvodex.fews.castor.types.MergeSimpleOverrulingSourceFlagEnumStringType overrulingSourceFlag) {
        this._overrulingSourceFlag = overrulingSourceFlag;
    }

}
