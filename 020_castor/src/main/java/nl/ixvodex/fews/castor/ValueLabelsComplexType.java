package nl.ixvodex.fews.castor;

/**
 * Class ValueLabelsComplexType.
 */
public class ValueLabelsComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private boolean _showUnits;


      //----------------/
     //- Constructors -/
    //----------------/

    public ValueLabelsComplexType() {
        super();
    } //-- nl.ixvodex.fews.castor.ValueLabelsComplexType()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Returns the value of field 'showUnits'.
     * 
     * @return the value of field 'ShowUnits'.
     */
    public boolean getShowUnits(
    ) {
        return this._showUnits;
    }

}
