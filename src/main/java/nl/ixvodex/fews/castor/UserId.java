package nl.ixvodex.fews.castor;

/**
 * Class UserId.
 * 
 * Named by the castor package and its callers; members are the ones they call.
 */
public class UserId implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    /**
     * Field _id.
     */
    private java.lang.String _id;


      //----------------/
     //- Constructors -/
    //----------------/

    public UserId() {
        super();
    }


      //-----------/
     //- Methods -/
    //-----------/

    public java.lang.String getId() {
        return this._id;
    }

}
