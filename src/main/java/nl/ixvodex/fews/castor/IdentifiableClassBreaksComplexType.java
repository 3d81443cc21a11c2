package nl.ixvodex.fews.castor;

/**
 * Class IdentifiableClassBreaksComplexType.
 */
public class IdentifiableClassBreaksComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private java.lang.String _id;

    private nl.ixvodex.fews.castor.ClassBreaksGroup _classBreaksGroup;


      //----------------/
     //- Constructors -/
    //----------------/

    public IdentifiableClassBreaksComplexType() {
        super();
    } //-- nl.ixvodex.fews.castor.IdentifiableClassBreaksComplexType()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Returns the value of field 'classBreaksGroup'.
     * 
     * @return the value of field 'ClassBreaksGroup'.
     */
    public nl.ixvodex.fews.castor.ClassBreaksGroup getClassBreaksGroup(
    ) {
        return this._classBreaksGroup;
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

}
