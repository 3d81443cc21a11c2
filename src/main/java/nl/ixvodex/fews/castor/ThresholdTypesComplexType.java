package nl.ixvodex.fews.castor;

/**
 * Class ThresholdTypesComplexType.
 */
public class ThresholdTypesComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private boolean _name;


      //----------------/
     //- Constructors -/
    //----------------/

    public ThresholdTypesComplexType() {
        super();
    } //-- nl.ixvodex.fews.castor.ThresholdTypesComplexType()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Returns the value of field 'name'.
     * 
     * @return the value of field 'Name'.
     */
    public boolean getName(
    ) {
        return this._name;
    }

    /**
     * Sets the value of field 'name'.
     * 
     * @param name the value of field 'name'.
     */
    public void setName(
            final boolean name) {
        this._name = name;
    }

}
