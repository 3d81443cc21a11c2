package nl.ixvodex.fews.castor;

/**
 * Class ScaleBar.
 */
public class ScaleBar implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private java.lang.String _position;


      //----------------/
     //- Constructors -/
    //----------------/

    public ScaleBar() {
        super();
    } //-- nl.ixvodex.fews.castor.ScaleBar()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Returns the value of field 'position'.
     * 
     * @return the value of field 'Position'.
     */
    public java.lang.String getPosition(
    ) {
        return this._position;
    }

    /**
     * Sets the value of field 'position'.
     * 
     * @param position the value of field 'position'.
     */
    public void setPosition(
            final java.lang.String position) {
        this._position = position;
    }

}
