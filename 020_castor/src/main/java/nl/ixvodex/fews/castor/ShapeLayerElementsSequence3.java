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

}
