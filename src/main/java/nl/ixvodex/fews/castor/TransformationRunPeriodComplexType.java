/*
 * A plain serializable holder for two parts of a transformation run period: a choice-sequence
 * object and a single-season group. Both fields start as null. Each setter stores the reference it
 * receives, and each getter returns it as is, with no checks and no link between the two fields.
 */
package nl.ixvodex.fews.castor;

/**
 * Class TransformationRunPeriodComplexType.
 * 
 * Bound through TransformationRunPeriodComplexTypeDescriptor; fields and XML names follow the descriptor.
 */
public class TransformationRunPeriodComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    /**
     * Field _transformationRunPeriodComplexTypeChoiceSequence.
     */
    private TransformationRunPeriodComplexTypeChoiceSequence _transformationRunPeriodComplexTypeChoiceSequence;

    /**
     * Field _singleSeasonGroup.
     */
    private SingleSeasonGroup _singleSeasonGroup;


      //----------------/
     //- Constructors -/
    //----------------/

    public TransformationRunPeriodComplexType() {
        // No defaults are set, so both getters return null until their setter is called.
        super();
    }


      //-----------/
     //- Methods -/
    //-----------/

    public SingleSeasonGroup getSingleSeasonGroup() {
        return this._singleSeasonGroup;
    }

    public TransformationRunPeriodComplexTypeChoiceSequence getTransformationRunPeriodComplexTypeChoiceSequence() {
        return this._transformationRunPeriodComplexTypeChoiceSequence;
    }

    /**
     * A null argument is stored as given and clears the group.
     */
    public void setSingleSeasonGroup(final SingleSeasonGroup singleSeasonGroup) {
        this._singleSeasonGroup = singleSeasonGroup;
    }

    public void setTransformationRunPeriodComplexTypeChoiceSequence(final TransformationRunPeriodComplexTypeChoiceSequence transformationRunPeriodComplexTypeChoiceSequence) {
        this._transformationRunPeriodComplexTypeChoiceSequence = transformationRunPeriodComplexTypeChoiceSequence;
    }

}
