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

    /**
     * keeps track of state for field: _offset
     */
    private boolean _has_offset;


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
     */
    public void deleteOffset(
    ) {
        this._has_offset= false;
    }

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

    /**
     * Method hasOffset.
     * 
     * @return true if at least one Offset has been added
     */
    public boolean hasOffset(
    ) {
        return this._has_offset;
    }

    /**
     * Sets the value of field 'name'.
     * 
     * @param name the value of field 'name'.
     */
    public void setName(
            final java.lang.String name) {
        this._name = name;
    }

    /**
     * Sets the value of field 'offset'.
     * 
     * @param offset the value of field 'offset'.
     */
    public void setOffset(
            final int offset) {
        this._offset = offset;
        this._has_offset = true;
    }

}
