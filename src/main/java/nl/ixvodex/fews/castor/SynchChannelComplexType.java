package nl.ixvodex.fews.castor;

/**
 * Class SynchChannelComplexType.
 */
public class SynchChannelComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private java.lang.String _description;

    private java.lang.String _id;

    private nl.ixvodex.fews.castor.Incoming _incoming;

    private nl.ixvodex.fews.castor.Outgoing _outgoing;


      //----------------/
     //- Constructors -/
    //----------------/

    public SynchChannelComplexType() {
        super();
    } //-- nl.ixvodex.fews.castor.SynchChannelComplexType()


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
     * Returns the value of field 'id'.
     * 
     * @return the value of field 'Id'.
     */
    public java.lang.String getId(
    ) {
        return this._id;
    }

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
     * Sets the value of field 'description'.
     * 
     * @param description the value of field 'description'.
     */
    public void setDescription(
            final java.lang.String description) {
        this._description = description;
    }

    /**
     * Sets the value of field 'id'.
     * 
     * @param id the value of field 'id'.
     */
    public void setId(
            final java.lang.String id) {
        this._id = id;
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
