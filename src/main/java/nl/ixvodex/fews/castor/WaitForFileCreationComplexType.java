package nl.ixvodex.fews.castor;

/**
 * Class WaitForFileCreationComplexType.
 */
public class WaitForFileCreationComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private java.lang.String _description;

    private java.lang.String _file;

    private java.lang.String _timeOut;


      //----------------/
     //- Constructors -/
    //----------------/

    public WaitForFileCreationComplexType() {
        super();
    } //-- nl.ixvodex.fews.castor.WaitForFileCreationComplexType()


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
     * Returns the value of field 'file'.
     * 
     * @return the value of field 'File'.
     */
    public java.lang.String getFile(
    ) {
        return this._file;
    }

    /**
     * Returns the value of field 'timeOut'.
     * 
     * @return the value of field 'TimeOut'.
     */
    public java.lang.String getTimeOut(
    ) {
        return this._timeOut;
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
     * Sets the value of field 'file'.
     * 
     * @param file the value of field 'file'.
     */
    public void setFile(
            final java.lang.String file) {
        this._file = file;
    }

    /**
     * Sets the value of field 'timeOut'.
     * 
     * @param timeOut the value of field 'timeOut'.
     */
    public void setTimeOut(
            final java.lang.String timeOut) {
        this._timeOut = timeOut;
    }

}
