package nl.ixvodex.fews.castor;

/**
 * Class ConfigurationType.
 */
public class ConfigurationType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private nl.ixvodex.fews.castor.SmtpconfigurationType _smtp;


      //----------------/
     //- Constructors -/
    //----------------/

    public ConfigurationType() {
        super();
    } //-- nl.ixvodex.fews.castor.ConfigurationType()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Returns the value of field 'smtp'.
     * 
     * @return the value of field 'Smtp'.
     */
    public nl.ixvodex.fews.castor.SmtpconfigurationType getSmtp(
    ) {
        return this._smtp;
    }

}
