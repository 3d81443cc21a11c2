package nl.ixvodex.fews.castor;

/**
 * Class LevelThresholdValueComplexTypeChoice3.
 */
public class LevelThresholdValueComplexTypeChoice3 implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private java.lang.String _comment;

    private java.lang.String _commentFunction;


      //----------------/
     //- Constructors -/
    //----------------/

    public LevelThresholdValueComplexTypeChoice3() {
        super();
    } //-- nl.ixvodex.fews.castor.LevelThresholdValueComplexTypeChoice3()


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
     * Returns the value of field 'commentFunction'.
     * 
     * @return the value of field 'CommentFunction'.
     */
    public java.lang.String getCommentFunction(
    ) {
        return this._commentFunction;
    }

}
