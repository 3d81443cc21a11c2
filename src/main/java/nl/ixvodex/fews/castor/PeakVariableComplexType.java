/*
 * Holds one variable id and two relative-time periods, one before and one after, as a mutable
 * serializable bean. Each getter returns its field and each setter overwrites it, with no checks
 * between fields, so any of the three may be null, and a new instance starts with all three null.
 */
package nl.ixvodex.fews.castor;

/**
 * Class PeakVariableComplexType.
 * 
 * Bound through PeakVariableComplexTypeDescriptor; fields and XML names follow the descriptor.
 */
public class PeakVariableComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    /**
     * Field _variableId.
     */
    private java.lang.String _variableId;

    /**
     * Field _influencePeriodBefore.
     */
    private RelativeTimeComplexType _influencePeriodBefore;

    /**
     * Field _influencePeriodAfter.
     */
    private RelativeTimeComplexType _influencePeriodAfter;


      //----------------/
     //- Constructors -/
    //----------------/

    public PeakVariableComplexType() {
        super();
    }


      //-----------/
     //- Methods -/
    //-----------/

    public RelativeTimeComplexType getInfluencePeriodAfter() {
        return this._influencePeriodAfter;
    }

    public RelativeTimeComplexType getInfluencePeriodBefore() {
        return this._influencePeriodBefore;
    }

    public java.lang.String getVariableId() {
        return this._variableId;
    }

    /**
     * Stores the reference given, not a copy, so later changes to that RelativeTimeComplexType
     * show through this object; passing null clears the period.
     */
    public void setInfluencePeriodAfter(final RelativeTimeComplexType influencePeriodAfter) {
        this._influencePeriodAfter = influencePeriodAfter;
    }

    public void setInfluencePeriodBefore(final RelativeTimeComplexType influencePeriodBefore) {
        this._influencePeriodBefore = influencePeriodBefore;
    }

    public void setVariableId(final java.lang.String variableId) {
        this._variableId = variableId;
    }

}
