package nl.ixvodex.fews.castor;

/**
 * Class ForecasterNotesDisplayComplexType.
 */
public class ForecasterNotesDisplayComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private nl.ixvodex.fews.castor.ForecasterNotesElements _forecasterNotesElements;


      //----------------/
     //- Constructors -/
    //----------------/

    public ForecasterNotesDisplayComplexType() {
        super();
    } //-- nl.ixvodex.fews.castor.ForecasterNotesDisplayComplexType()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Returns the value of field 'forecasterNotesElements'.
     * 
     * @return the value of field 'ForecasterNotesElements'.
     */
    public nl.ixvodex.fews.castor.ForecasterNotesElements getForecasterNotesElements(
    ) {
        return this._forecasterNotesElements;
    }

    /**
     * Sets the value of field 'forecasterNotesElements'.
     * 
     * @param forecasterNotesElements the value of field 'forecasterNotesElements'.
     */
    public void setForecasterNotesElements(
            final nl.ixvodex.fews.castor.ForecasterNotesElements forecasterNotesElements) {
        this._forecasterNotesElements = forecasterNotesElements;
    }

}
