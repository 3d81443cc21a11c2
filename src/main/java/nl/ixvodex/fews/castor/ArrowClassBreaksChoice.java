package nl.ixvodex.fews.castor;

/**
 * Class ArrowClassBreaksChoice.
 */
public class ArrowClassBreaksChoice implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private nl.ixvodex.fews.castor.ArrowClassBreaksChoice _arrowClassBreaks;

    private java.lang.String _arrowClassBreaksId;

    private nl.ixvodex.fews.castor.ClassBreaksGroup _classBreaksGroup;


      //----------------/
     //- Constructors -/
    //----------------/

    public ArrowClassBreaksChoice() {
        super();
    } //-- nl.ixvodex.fews.castor.ArrowClassBreaksChoice()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Returns the value of field 'arrowClassBreaks'.
     * 
     * @return the value of field 'ArrowClassBreaks'.
     */
    public nl.ixvodex.fews.castor.ArrowClassBreaksChoice getArrowClassBreaks(
    ) {
        return this._arrowClassBreaks;
    }

    /**
     * Returns the value of field 'arrowClassBreaksId'.
     * 
     * @return the value of field 'ArrowClassBreaksId'.
     */
    public java.lang.String getArrowClassBreaksId(
    ) {
        return this._arrowClassBreaksId;
    }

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
     * Sets the value of field 'arrowClassBreaks'.
     * 
     * @param arrowClassBreaks the value of field 'arrowClassBreaks'.
     */
    public void setArrowClassBreaks(
            final nl.ixvodex.fews.castor.ArrowClassBreaksChoice arrowClassBreaks) {
        this._arrowClassBreaks = arrowClassBreaks;
    }

    /**
     * Sets the value of field 'arrowClassBreaksId'.
     * 
     * @param arrowClassBreaksId the value of field 'arrowClassBreaksId'.
     */
    public void setArrowClassBreaksId(
            final java.lang.String arrowClassBreaksId) {
        this._arrowClassBreaksId = arrowClassBreaksId;
    }

    /**
     * Sets the value of field 'classBreaksGroup'.
     * 
     * @param classBreaksGroup the value of field 'classBreaksGroup'.
     */
    public void setClassBreaksGroup(
            final nl.ixvodex.fews.castor.ClassBreaksGroup classBreaksGroup) {
        this._classBreaksGroup = classBreaksGroup;
    }

}
