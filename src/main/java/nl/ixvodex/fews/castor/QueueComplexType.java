package nl.ixvodex.fews.castor;

/**
 * Class QueueComplexType.
 */
public class QueueComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private nl.ixvodex.fews.castor.RootComplexType _root;


      //----------------/
     //- Constructors -/
    //----------------/

    public QueueComplexType() {
        super();
    } //-- nl.ixvodex.fews.castor.QueueComplexType()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Returns the value of field 'root'.
     * 
     * @return the value of field 'Root'.
     */
    public nl.ixvodex.fews.castor.RootComplexType getRoot(
    ) {
        return this._root;
    }

    /**
     * Sets the value of field 'root'.
     * 
     * @param root the value of field 'root'.
     */
    public void setRoot(
            final nl.ixvodex.fews.castor.RootComplexType root) {
        this._root = root;
    }

}
