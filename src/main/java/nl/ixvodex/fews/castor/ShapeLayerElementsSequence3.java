package nl.ixvodex.fews.castor;

/**
 * Class ShapeLayerElementsSequence3.
 */
public class ShapeLayerElementsSequence3 implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private nl.ixvodex.fews.castor.ClassBreaksComplexType _classBreaks;

    private java.lang.String _classBreaksAttributeName;


      //----------------/
     //- Constructors -/
    //----------------/

    public ShapeLayerElementsSequence3() {
        super();
    } //-- nl.ixvodex.fews.castor.ShapeLayerElementsSequence3()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Returns the value of field 'classBreaks'.
     * 
     * @return the value of field 'ClassBreaks'.
     */
    public nl.ixvodex.fews.castor.ClassBreaksComplexType getClassBreaks(
    ) {
        return this._classBreaks;
    }

    /**
     * Returns the value of field 'classBreaksAttributeName'.
     * 
     * @return the value of field 'ClassBreaksAttributeName'.
     */
    public java.lang.String getClassBreaksAttributeName(
    ) {
        return this._classBreaksAttributeName;
    }

    /**
     * Sets the value of field 'classBreaks'.
     * 
     * @param classBreaks the value of field 'classBreaks'.
     */
    public void setClassBreaks(
            final nl.ixvodex.fews.castor.ClassBreaksComplexType classBreaks) {
        this._classBreaks = classBreaks;
    }

    /**
     * Sets the value of field 'classBreaksAttributeName'.
     * 
     * @param classBreaksAttributeName the value of field 'classBreaksAttributeName'.
     */
    public void setClassBreaksAttributeName(
            final java.lang.String classBreaksAttributeName) {
        this._classBreaksAttributeName = classBreaksAttributeName;
    }

}
