package nl.ixvodex.fews.castor;

/**
 * Class ConsoleComplexType.
 */
public class ConsoleComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private java.lang.String _consoleComplexTypeSequence;

    private java.lang.String _redirectToLogFile;

    private java.lang.String _progressPattern;


      //----------------/
     //- Constructors -/
    //----------------/

    public ConsoleComplexType() {
        super();
    } //-- nl.ixvodex.fews.castor.ConsoleComplexType()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Returns the value of field 'consoleComplexTypeSequence'.
     * 
     * @return the value of field 'ConsoleComplexTypeSequence'.
     */
    public java.lang.String getConsoleComplexTypeSequence(
    ) {
        return this._consoleComplexTypeSequence;
    }

    /**
     * Returns the value of field 'progressPattern'.
     * 
     * @return the value of field 'ProgressPattern'.
     */
    public java.lang.String getProgressPattern(
    ) {
        return this._progressPattern;
    }

    /**
     * Returns the value of field 'redirectToLogFile'.
     * 
     * @return the value of field 'RedirectToLogFile'.
     */
    public java.lang.String getRedirectToLogFile(
    ) {
        return this._redirectToLogFile;
    }

    /**
     * Sets the value of field 'consoleComplexTypeSequence'.
     * 
     * @param consoleComplexTypeSequence the value of field 'consoleComplexTypeSequence'.
     */
    public void setConsoleComplexTypeSequence(
            final java.lang.String consoleComplexTypeSequence) {
        this._consoleComplexTypeSequence = consoleComplexTypeSequence;
    }

    /**
     * Sets the value of field 'progressPattern'.
     * 
     * @param progressPattern the value of field 'progressPattern'.
     */
    public void setProgressPattern(
            final java.lang.String progressPattern) {
        this._progressPattern = progressPattern;
    }

    /**
     * Sets the value of field 'redirectToLogFile'.
     * 
     * @param redirectToLogFile the value of field 'redirectToLogFile'.
     */
    public void setRedirectToLogFile(
            final java.lang.String redirectToLogFile) {
        this._redirectToLogFile = redirectToLogFile;
    }

}
