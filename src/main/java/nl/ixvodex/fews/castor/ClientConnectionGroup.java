package nl.ixvodex.fews.castor;

/**
 * Class ClientConnectionGroup.
 */
public class ClientConnectionGroup implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private nl.ixvodex.fews.castor.JMSServerInstallComplexType _jmsServer;


      //----------------/
     //- Constructors -/
    //----------------/

    public ClientConnectionGroup() {
        super();
    } //-- nl.ixvodex.fews.castor.ClientConnectionGroup()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Returns the value of field 'jmsServer'.
     * 
     * @return the value of field 'JmsServer'.
     */
    public nl.ixvodex.fews.castor.JMSServerInstallComplexType getJmsServer(
    ) {
        return this._jmsServer;
    }

    /**
     * Sets the value of field 'jmsServer'.
     * 
     * @param jmsServer the value of field 'jmsServer'.
     */
    public void setJmsServer(
            final nl.ixvodex.fews.castor.JMSServerInstallComplexType jmsServer) {
        this._jmsServer = jmsServer;
    }

}
