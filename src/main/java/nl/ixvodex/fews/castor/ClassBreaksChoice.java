package nl.ixvodex.fews.castor;

/**
 * Class ClassBreaksChoice.
 */
public class ClassBreaksChoice implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private nl.ixvodex.fews.castor.ClassBreaksComplexType _classBreaks;

    private java.lang.String _classBreaksId;


      //----------------/
     //- Constructors -/
    //----------------/

    public ClassBreaksChoice() {
        super();
    } //-- nl.ixvodex.fews.castor.ClassBreaksChoice()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Returns the value of field 'classBreaks'.
     * 
     * @return the value of field 'ClassBreaks'.
     */
    public nl.ixvodex.fews.castor.ClassBreaksComplexType getClassBreaks(
    ) {
        return this._classBreaks;
    }

    /**
     * Returns the value of field 'classBreaksId'.
     * 
     * @return the value of field 'ClassBreaksId'.
     */
    public java.lang.String getClassBreaksId(
    ) {
        return this._classBreaksId;
    }

    /**
     * Sets the value of field 'classBreaks'.
     * 
     * @param classBreaks the value of field 'classBreaks'.
     */
    public void setClassBreaks(
            final nl.ixvodex.fews.castor.ClassBreaksComplexType classBreaks) {
        this._classBreaks = classBreaks;
    }

    /**
     * Sets the value of field 'classBreaksId'.
     * 
     * @param classBreaksId the value of field 'classBreaksId'.
     */
    public void setClassBreaksId(
            final java.lang.String classBreaksId) {
        this._classBreaksId = classBreaksId;
    }

}
