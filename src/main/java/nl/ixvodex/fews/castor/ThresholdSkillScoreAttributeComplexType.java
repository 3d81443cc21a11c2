package nl.ixvodex.fews.castor;

/**
 * Class ThresholdSkillScoreAttributeComplexType.
 */
public class ThresholdSkillScoreAttributeComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private java.lang.String _color;

    private nl.ixvodex.fews.castor.ThresholdSkillScoreAttributeComplexTypeSequence _thresholdSkillScoreAttributeComplexTypeSequence;


      //----------------/
     //- Constructors -/
    //----------------/

    public ThresholdSkillScoreAttributeComplexType() {
        super();
    } //-- nl.ixvodex.fews.castor.ThresholdSkillScoreAttributeComplexType()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Returns the value of field 'color'.
     * 
     * @return the value of field 'Color'.
     */
    public java.lang.String getColor(
    ) {
        return this._color;
    }

    /**
     * Returns the value of field 'thresholdSkillScoreAttributeComplexTypeSequence'.
     * 
     * @return the value of field 'ThresholdSkillScoreAttributeComplexTypeSequence'.
     */
    public nl.ixvodex.fews.castor.ThresholdSkillScoreAttributeComplexTypeSequence getThresholdSkillScoreAttributeComplexTypeSequence(
    ) {
        return this._thresholdSkillScoreAttributeComplexTypeSequence;
    }

    /**
     * Sets the value of field 'color'.
     * 
     * @param color the value of field 'color'.
     */
    public void setColor(
            final java.lang.String color) {
        this._color = color;
    }

    /**
     * Sets the value of field 'thresholdSkillScoreAttributeComplexTypeSequence'.
     * 
     * @param thresholdSkillScoreAttributeComplexTypeSequence the value of field 'thresholdSkillScoreAttributeComplexTypeSequence'.
     */
    public void setThresholdSkillScoreAttributeComplexTypeSequence(
            final nl.ixvodex.fews.castor.ThresholdSkillScoreAttributeComplexTypeSequence thresholdSkillScoreAttributeComplexTypeSequence) {
        this._thresholdSkillScoreAttributeComplexTypeSequence = thresholdSkillScoreAttributeComplexTypeSequence;
    }

}
