package nl.ixvodex.fews.castor;

/**
 * Class ProductInfoComplexType.
 */
public class ProductInfoComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private nl.ixvodex.fews.castor.types.ClassificationEnumStringType _classification;

    private java.lang.String _commentText;

    private nl.ixvodex.fews.castor.types.ConfidenceEnumStringType _confidence;

    private java.lang.String _user;


      //----------------/
     //- Constructors -/
    //----------------/

    public ProductInfoComplexType() {
        super();
    } //-- nl.ixvodex.fews.castor.ProductInfoComplexType()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Returns the value of field 'classification'.
     * 
     * @return the value of field 'Classification'.
     */
    public nl.ixvodex.fews.castor.types.ClassificationEnumStringType getClassification(
    ) {
        return this._classification;
    }

    /**
     * Returns the value of field 'commentText'.
     * 
     * @return the value of field 'CommentText'.
     */
    public java.lang.String getCommentText(
    ) {
        return this._commentText;
    }

    /**
     * Returns the value of field 'confidence'.
     * 
     * @return the value of field 'Confidence'.
     */
    public nl.ixvodex.fews.castor.types.ConfidenceEnumStringType getConfidence(
    ) {
        return this._confidence;
    }

    /**
     * Returns the value of field 'user'.
     * 
     * @return the value of field 'User'.
     */
    public java.lang.String getUser(
    ) {
        return this._user;
    }

    /**
     * Sets the value of field 'classification'.
     * 
     * @param classification the value of field 'classification'.
     */
    public void setClassification(
            final nl.ixvodex.fews.castor.types.ClassificationEnumStringType classification) {
        this._classification = classification;
    }

    /**
     * Sets the value of field 'commentText'.
     * 
     * @param commentText the value of field 'commentText'.
     */
    public void setCommentText(
            final java.lang.String commentText) {
        this._commentText = commentText;
    }

    /**
     * Sets the value of field 'confidence'.
     * 
     * @param confidence the value of field 'confidence'.
     */
    public void setConfidence(
            final nl.ixvodex.fews.castor.types.ConfidenceEnumStringType confidence) {
        this._confidence = confidence;
    }

    /**
     * Sets the value of field 'user'.
     * 
     * @param user the value of field 'user'.
     */
    public void setUser(
            final java.lang.String user) {
        this._user = user;
    }

}
