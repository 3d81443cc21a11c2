package nl.ixvodex.fews.castor;

/**
 * Class DatabaseLocationRelationComplexType.
 */
public class DatabaseLocationRelationComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private java.lang.String _relatedLocationKeyColumn;

    private java.lang.String _id;


      //----------------/
     //- Constructors -/
    //----------------/

    public DatabaseLocationRelationComplexType() {
        super();
    } //-- nl.ixvodex.fews.castor.DatabaseLocationRelationComplexType()


      //-----------/
     //- Methods -/
    //-----------/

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
     * Returns the value of field 'relatedLocationKeyColumn'.
     * 
     * @return the value of field 'RelatedLocationKeyColumn'.
     */
    public java.lang.String getRelatedLocationKeyColumn(
    ) {
        return this._relatedLocationKeyColumn;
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
     * Sets the value of field 'relatedLocationKeyColumn'.
     * 
     * @param relatedLocationKeyColumn the value of field
     * 'relatedLocationKeyColumn'.
     */
    public void setRelatedLocationKeyColumn(
            final java.lang.String relatedLocationKeyColumn) {
        this._relatedLocationKeyColumn = relatedLocationKeyColumn;
    }

}
