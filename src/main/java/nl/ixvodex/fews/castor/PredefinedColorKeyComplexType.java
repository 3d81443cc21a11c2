package nl.ixvodex.fews.castor;

/**
 * Class PredefinedColorKeyComplexType.
 */
public class PredefinedColorKeyComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private java.lang.String _color;


      //----------------/
     //- Constructors -/
    //----------------/

    public PredefinedColorKeyComplexType() {
        super();
    } //-- nl.ixvodex.fews.castor.PredefinedColorKeyComplexType()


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
