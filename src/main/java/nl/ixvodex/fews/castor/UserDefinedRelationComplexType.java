package nl.ixvodex.fews.castor;

/**
 * Class UserDefinedRelationComplexType.
 */
public class UserDefinedRelationComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private java.lang.String _comment;

    private java.lang.String _id;

    private java.lang.String _name;

    private nl.ixvodex.fews.castor.ReferencePointsComplexType _referencePoints;


      //----------------/
     //- Constructors -/
    //----------------/

    public UserDefinedRelationComplexType() {
        super();
    } //-- nl.ixvodex.fews.castor.UserDefinedRelationComplexType()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Returns the value of field 'comment'.
     * 
     * @return the value of field 'Comment'.
     */
    public java.lang.String getComment(
    ) {
        return this._comment;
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
     * Returns the value of field 'referencePoints'.
     * 
     * @return the value of field 'ReferencePoints'.
     */
    public nl.ixvodex.fews.castor.ReferencePointsComplexType getReferencePoints(
    ) {
        return this._referencePoints;
    }

    /**
     * Sets the value of field 'comment'.
     * 
     * @param comment the value of field 'comment'.
     */
    public void setComment(
            final java.lang.String comment) {
        this._comment = comment;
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

    /**
     * Sets the value of field 'referencePoints'.
     * 
     * @param referencePoints the value of field 'referencePoints'.
     */
    public void setReferencePoints(
            final nl.ixvodex.fews.castor.ReferencePointsComplexType referencePoints) {
        this._referencePoints = referencePoints;
    }

}
