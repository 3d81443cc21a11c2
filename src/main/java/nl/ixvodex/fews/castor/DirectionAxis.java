package nl.ixvodex.fews.castor;

/**
 * Class DirectionAxis.
 */
public class DirectionAxis implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private int _directionalResolution;


      //----------------/
     //- Constructors -/
    //----------------/

    public DirectionAxis() {
        super();
    } //-- nl.ixvodex.fews.castor.DirectionAxis()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Returns the value of field 'directionalResolution'.
     * 
     * @return the value of field 'DirectionalResolution'.
     */
    public int getDirectionalResolution(
    ) {
        return this._directionalResolution;
    }

    /**
     * Sets the value of field 'directionalResolution'.
     * 
     * @param directionalResolution the value of field 'directionalResolution'.
     */
    public void setDirectionalResolution(
            final int directionalResolution) {
        this._directionalResolution = directionalResolution;
    }

}
