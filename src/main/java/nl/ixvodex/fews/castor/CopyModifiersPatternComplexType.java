package nl.ixvodex.fews.castor;

/**
 * Class CopyModifiersPatternComplexType.
 */
public class CopyModifiersPatternComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private java.lang.String _pattern;

    private java.lang.String _patternDescription;


      //----------------/
     //- Constructors -/
    //----------------/

    public CopyModifiersPatternComplexType() {
        super();
    } //-- nl.ixvodex.fews.castor.CopyModifiersPatternComplexType()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Returns the value of field 'pattern'.
     * 
     * @return the value of field 'Pattern'.
     */
    public java.lang.String getPattern(
    ) {
        return this._pattern;
    }

    /**
     * Returns the value of field 'patternDescription'.
     * 
     * @return the value of field 'PatternDescription'.
     */
    public java.lang.String getPatternDescription(
    ) {
        return this._patternDescription;
    }

    /**
     * Sets the value of field 'pattern'.
     * 
     * @param pattern the value of field 'pattern'.
     */
    public void setPattern(
            final java.lang.String pattern) {
        this._pattern = pattern;
    }

    /**
     * Sets the value of field 'patternDescription'.
     * 
     * @param patternDescription the value of field 'patternDescription'.
     */
    public void setPatternDescription(
            final java.lang.String patternDescription) {
        this._patternDescription = patternDescription;
    }

}
