package nl.ixvodex.fews.castor;

/**
 * Class WftrContainsActivityComplexType.
 */
public class WftrContainsActivityComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private java.lang.String _description;

    private java.lang.String _searchFile;

    private nl.ixvodex.fews.castor.WftrContainsActivityComplexTypeChoice _wftrContainsActivityComplexTypeChoice;


      //----------------/
     //- Constructors -/
    //----------------/

    public WftrContainsActivityComplexType() {
        super();
    } //-- nl.ixvodex.fews.castor.WftrContainsActivityComplexType()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Returns the value of field 'description'.
     * 
     * @return the value of field 'Description'.
     */
    public java.lang.String getDescription(
    ) {
        return this._description;
    }

    /**
     * Returns the value of field 'searchFile'.
     * 
     * @return the value of field 'SearchFile'.
     */
    public java.lang.String getSearchFile(
    ) {
        return this._searchFile;
    }

    /**
     * Returns the value of field 'wftrContainsActivityComplexTypeChoice'.
     * 
     * @return the value of field 'WftrContainsActivityComplexTypeChoice'.
     */
    public nl.ixvodex.fews.castor.WftrContainsActivityComplexTypeChoice getWftrContainsActivityComplexTypeChoice(
    ) {
        return this._wftrContainsActivityComplexTypeChoice;
    }

    /**
     * Sets the value of field 'description'.
     * 
     * @param description the value of field 'description'.
     */
    public void setDescription(
            final java.lang.String description) {
        this._description = description;
    }

    /**
     * Sets the value of field 'searchFile'.
     * 
     * @param searchFile the value of field 'searchFile'.
     */
    public void setSearchFile(
            final java.lang.String searchFile) {
        this._searchFile = searchFile;
    }

    /**
     * Sets the value of field 'wftrContainsActivityComplexTypeChoice'.
     * 
     * @param wftrContainsActivityComplexTypeChoice the value of field 'wftrContainsActivityComplexTypeChoice'.
     */
    public void setWftrContainsActivityComplexTypeChoice(
            final nl.ixvodex.fews.castor.WftrContainsActivityComplexTypeChoice wftrContainsActivityComplexTypeChoice) {
        this._wftrContainsActivityComplexTypeChoice = wftrContainsActivityComplexTypeChoice;
    }

}
