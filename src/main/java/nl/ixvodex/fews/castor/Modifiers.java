package nl.ixvodex.fews.castor;

/**
 * Class Modifiers.
 */
public class Modifiers implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private nl.ixvodex.fews.castor.Incoming _incoming;

    private nl.ixvodex.fews.castor.Outgoing _outgoing;


      //----------------/
     //- Constructors -/
    //----------------/

    public Modifiers() {
        super();
    } //-- nl.ixvodex.fews.castor.Modifiers()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Returns the value of field 'incoming'.
     * 
     * @return the value of field 'Incoming'.
     */
    public nl.ixvodex.fews.castor.Incoming getIncoming(
    ) {
        return this._incoming;
    }

    /**
     * Returns the value of field 'outgoing'.
     * 
     * @return the value of field 'Outgoing'.
     */
    public nl.ixvodex.fews.castor.Outgoing getOutgoing(
    ) {
        return this._outgoing;
    }

    /**
     * Sets the value of field 'incoming'.
     * 
     * @param incoming the value of field 'incoming'.
     */
    public void setIncoming(
            final nl.ixvodex.fews.castor.Incoming incoming) {
        this._incoming = incoming;
    }

    /**
     * Sets the value of field 'outgoing'.
     * 
     * @param outgoing the value of field 'outgoing'.
     */
    public void setOutgoing(
            final nl.ixvodex.fews.castor.Outgoing outgoing) {
        this._outgoing = outgoing;
    }

}
