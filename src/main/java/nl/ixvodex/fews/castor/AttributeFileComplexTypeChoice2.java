package nl.ixvodex.fews.castor;

/**
 * Class AttributeFileComplexTypeChoice2.
 */
public class AttributeFileComplexTypeChoice2 implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private boolean _requireAllIdsInParentFile;

    private boolean _requireAllIdsInLocationSet;


      //----------------/
     //- Constructors -/
    //----------------/

    public AttributeFileComplexTypeChoice2() {
        super();
    } //-- nl.ixvodex.fews.castor.AttributeFileComplexTypeChoice2()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Returns the value of field 'requireAllIdsInLocationSet'.
     * 
     * @return the value of field 'RequireAllIdsInLocationSet'.
     */
    public boolean getRequireAllIdsInLocationSet(
    ) {
        return this._requireAllIdsInLocationSet;
    }

    /**
     * Returns the value of field 'requireAllIdsInParentFile'.
     * 
     * @return the value of field 'RequireAllIdsInParentFile'.
     */
    public boolean getRequireAllIdsInParentFile(
    ) {
        return this._requireAllIdsInParentFile;
    }

}
