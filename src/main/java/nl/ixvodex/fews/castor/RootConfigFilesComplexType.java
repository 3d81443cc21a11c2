package nl.ixvodex.fews.castor;

/**
 * Class RootConfigFilesComplexType.
 * 
 * Named by the castor package and its callers; members are the ones they call.
 */
public class RootConfigFilesComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    /**
     * Field _nameList: the names of the other root config files.
     */
    private java.util.List<java.lang.String> _nameList = new java.util.ArrayList<java.lang.String>();


      //----------------/
     //- Constructors -/
    //----------------/

    public RootConfigFilesComplexType() {
        super();
    }


      //-----------/
     //- Methods -/
    //-----------/

    public void addName(final java.lang.String vName) {
        this._nameList.add(vName);
    }

    public java.lang.String[] getName() {
        return this._nameList.toArray(new java.lang.String[0]);
    }

    public void setName(final java.lang.String[] vNameArray) {
        this._nameList.clear();
        for (int i = 0; i < vNameArray.length; i++) this._nameList.add(vNameArray[i]);
    }

}
