package nl.ixvodex.fews.castor;

/**
 * Class ThresholdOverviewAttributeComplexTypeSequence2.
 */
public class ThresholdOverviewAttributeComplexTypeSequence2 implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private java.lang.String _color;

    private java.lang.String _text;


      //----------------/
     //- Constructors -/
    //----------------/

    public ThresholdOverviewAttributeComplexTypeSequence2() {
        super();
    } //-- nl.ixvodex.fews.castor.ThresholdOverviewAttributeComplexTypeSequence2()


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
     * Returns the value of field 'text'.
     * 
     * @return the value of field 'Text'.
     */
    public java.lang.String getText(
    ) {
        return this._text;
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
     * Sets the value of field 'text'.
     * 
     * @param text the value of field 'text'.
     */
    public void setText(
            final java.lang.String text) {
        this._text = text;
    }

}
