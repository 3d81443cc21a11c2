package nl.ixvodex.fews.castor;

/**
 * Class CustomFlagSourceComplexType.
 */
public class CustomFlagSourceComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private java.lang.String _id;

    private java.lang.String _name;

    private int _flag;

    /**
     * keeps track of state for field: _flag
     */
    private boolean _hasFlag;


      //----------------/
     //- Constructors -/
    //----------------/

    public CustomFlagSourceComplexType() {
        super();
    } //-- nl.ixvodex.fews.castor.CustomFlagSourceComplexType()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     */
    public void deleteFlag(
    ) {
        this._hasFlag= false;
    }

    /**
     * Returns the value of field 'flag'.
     * 
     * @return the value of field 'Flag'.
     */
    public int getFlag(
    ) {
        return this._flag;
    }

    /**
     * Returns the value of field 'id'.
     * 
     * @return the value of field 'Id'.
     */
    public java.lang.String getId(
    ) {
        return this._id;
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
     * Method hasFlag.
     * 
     * @return true if at least one Flag has been added
     */
    public boolean hasFlag(
    ) {
        return this._hasFlag;
    }

    /**
     * Sets the value of field 'flag'.
     * 
     * @param flag the value of field 'flag'.
     */
    public void setFlag(
            final int flag) {
        this._flag = flag;
        this._hasFlag = true;
    }

    /**
     * Sets the value of field 'id'.
     * 
     * @param id the value of field 'id'.
     */
    public void setId(
            final java.lang.String id) {
        this._id = id;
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

}
