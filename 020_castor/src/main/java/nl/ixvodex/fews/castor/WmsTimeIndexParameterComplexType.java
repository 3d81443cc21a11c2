package nl.ixvodex.fews.castor;

/**
 * Class WmsTimeIndexParameterComplexType.
 */
public class WmsTimeIndexParameterComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private java.lang.String _name;

    private int _offset;


      //----------------/
     //- Constructors -/
    //----------------/

    public WmsTimeIndexParameterComplexType() {
        super();
    } //-- nl.ixvodex.fews.castor.WmsTimeIndexParameterComplexType()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Returns the value of field 'name'.
     * 
     * @return the value of field 'Name'.
     */
    public java.lang.String getName(
    ) {
        return this._name;
    }

    /**
     * Returns the value of field 'offset'.
     * 
     * @return the value of field 'Offset'.
     */
    public int getOffset(
    ) {
        return this._offset;
    }

}
