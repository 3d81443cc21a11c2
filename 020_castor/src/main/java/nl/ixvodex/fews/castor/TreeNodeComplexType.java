package nl.ixvodex.fews.castor;

/**
 * Class TreeNodeComplexType.
 */
public class TreeNodeComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private nl.ixvodex.fews.castor.NameStringType _name;


      //----------------/
     //- Constructors -/
    //----------------/

    public TreeNodeComplexType() {
        super();
    } //-- nl.ixvodex.fews.castor.TreeNodeComplexType()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Returns the value of field 'name'.
     * 
     * @return the value of field 'Name'.
     */
    public nl.ixvodex.fews.castor.NameStringType getName(
    ) {
        return this._name;
    }

}
