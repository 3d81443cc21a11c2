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

    private java.lang.String _incoming;

    private java.lang.String _outgoing;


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
    public java.lang.String getIncoming(
    ) {
        return this._incoming;
    }

    /**
     * Returns the value of field 'outgoing'.
     * 
     * @return the value of field 'Outgoing'.
     */
    public java.lang.String getOutgoing(
    ) {
        return this._outgoing;
    }

}
