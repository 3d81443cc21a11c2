package nl.ixvodex.fews.castor;

/**
 * Class ColoredSeasonComplexType.
 */
public class ColoredSeasonComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private java.lang.String _color;


      //----------------/
     //- Constructors -/
    //----------------/

    public ColoredSeasonComplexType() {
        super();
    } //-- nl.ixvodex.fews.castor.ColoredSeasonComplexType()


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
     * Sets the value of field 'color'.
     * 
     * @param color the value of field 'color'.
     */
    public void setColor(
            final java.lang.String color) {
        this._color = color;
    }

}
