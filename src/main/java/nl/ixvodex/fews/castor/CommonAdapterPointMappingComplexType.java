package nl.ixvodex.fews.castor;

/**
 * Class CommonAdapterPointMappingComplexType.
 */
public class CommonAdapterPointMappingComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private int _column;

    private java.lang.String _id;


      //----------------/
     //- Constructors -/
    //----------------/

    public CommonAdapterPointMappingComplexType() {
        super();
    } //-- nl.ixvodex.fews.castor.CommonAdapterPointMappingComplexType()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Returns the value of field 'column'.
     * 
     * @return the value of field 'Column'.
     */
    public int getColumn(
    ) {
        return this._column;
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
     * Sets the value of field 'column'.
     * 
     * @param column the value of field 'column'.
     */
    public void setColumn(
            final int column) {
        this._column = column;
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

}
