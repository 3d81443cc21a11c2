package nl.ixvodex.fews.castor;

/**
 * Class NorthArrow.
 */
public class NorthArrow implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private nl.ixvodex.fews.castor.types.PositioningEnumStringType _position;


      //----------------/
     //- Constructors -/
    //----------------/

    public NorthArrow() {
        super();
    } //-- nl.ixvodex.fews.castor.NorthArrow()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Returns the value of field 'position'.
     * 
     * @return the value of field 'Position'.
     */
    public nl.ixvodex.fews.castor.types.PositioningEnumStringType getPosition(
    ) {
        return this._position;
    }

    /**
     * Sets the value of field 'position'.
     * 
     * @param position the value of field 'position'.
     */
    public void setPosition(
            final nl.ixvodex.fews.castor.types.PositioningEnumStringType position) {
        this._position = position;
    }

}
