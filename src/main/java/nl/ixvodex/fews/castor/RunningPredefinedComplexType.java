package nl.ixvodex.fews.castor;

/**
 * Class RunningPredefinedComplexType.
 */
public class RunningPredefinedComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private boolean _buttonVisible;

    private java.lang.String _directory;


      //----------------/
     //- Constructors -/
    //----------------/

    public RunningPredefinedComplexType() {
        super();
    } //-- nl.ixvodex.fews.castor.RunningPredefinedComplexType()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Returns the value of field 'buttonVisible'.
     * 
     * @return the value of field 'ButtonVisible'.
     */
    public boolean getButtonVisible(
    ) {
        return this._buttonVisible;
    }

    /**
     * Returns the value of field 'directory'.
     * 
     * @return the value of field 'Directory'.
     */
    public java.lang.String getDirectory(
    ) {
        return this._directory;
    }

    /**
     * Sets the value of field 'buttonVisible'.
     * 
     * @param buttonVisible the value of field 'buttonVisible'.
     */
    public void setButtonVisible(
            final boolean buttonVisible) {
        this._buttonVisible = buttonVisible;
    }

    /**
     * Sets the value of field 'directory'.
     * 
     * @param directory the value of field 'directory'.
     */
    public void setDirectory(
            final java.lang.String directory) {
        this._directory = directory;
    }

}
