package nl.ixvodex.fews.castor;

/**
 * Class CommentIgnoreFilter.
 */
public class CommentIgnoreFilter implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private java.lang.String _ignoreCommentPattern;

    private java.lang.String _ignoreComment;


      //----------------/
     //- Constructors -/
    //----------------/

    public CommentIgnoreFilter() {
        super();
    } //-- nl.ixvodex.fews.castor.CommentIgnoreFilter()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Returns the value of field 'ignoreComment'.
     * 
     * @return the value of field 'IgnoreComment'.
     */
    public java.lang.String getIgnoreComment(
    ) {
        return this._ignoreComment;
    }

    /**
     * Returns the value of field 'ignoreCommentPattern'.
     * 
     * @return the value of field 'IgnoreCommentPattern'.
     */
    public java.lang.String getIgnoreCommentPattern(
    ) {
        return this._ignoreCommentPattern;
    }

    /**
     * Sets the value of field 'ignoreComment'.
     * 
     * @param ignoreComment the value of field 'ignoreComment'.
     */
    public void setIgnoreComment(
            final java.lang.String ignoreComment) {
        this._ignoreComment = ignoreComment;
    }

    /**
     * Sets the value of field 'ignoreCommentPattern'.
     * 
     * @param ignoreCommentPattern the value of field 'ignoreCommentPattern'.
     */
    public void setIgnoreCommentPattern(
            final java.lang.String ignoreCommentPattern) {
        this._ignoreCommentPattern = ignoreCommentPattern;
    }

}
