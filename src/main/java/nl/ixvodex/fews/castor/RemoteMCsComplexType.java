package nl.ixvodex.fews.castor;

/**
 * Class RemoteMCsComplexType.
 */
public class RemoteMCsComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private java.util.List<nl.ixvodex.fews.castor.RemoteMCComplexType> _remoteMCList;


      //----------------/
     //- Constructors -/
    //----------------/

    public RemoteMCsComplexType() {
        super();
        this._remoteMCList = new java.util.ArrayList<nl.ixvodex.fews.castor.RemoteMCComplexType>();
    } //-- nl.ixvodex.fews.castor.RemoteMCsComplexType()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Method addRemoteMC.
     * 
     * @param vRemoteMC
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void addRemoteMC(
            final nl.ixvodex.fews.castor.RemoteMCComplexType vRemoteMC)
    throws java.lang.IndexOutOfBoundsException {
        this._remoteMCList.add(vRemoteMC);
    }

    /**
     * Method getRemoteMC.Returns the contents of the collection in an
     * Array.  <p>Note:  Just in case the collection contents are
     * changing in another thread, we pass a 0-length Array of the
     * correct type into the API call.  This way we <i>know</i>
     * that the Array returned is of exactly the correct length.
     * 
     * @return this collection as an Array
     */
    public nl.ixvodex.fews.castor.RemoteMCComplexType[] getRemoteMC(
    ) {
        nl.ixvodex.fews.castor.RemoteMCComplexType[] array = new nl.ixvodex.fews.castor.RemoteMCComplexType[0];
        return this._remoteMCList.toArray(array);
    }

}
