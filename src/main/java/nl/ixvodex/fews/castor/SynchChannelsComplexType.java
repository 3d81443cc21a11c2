package nl.ixvodex.fews.castor;

/**
 * Class SynchChannelsComplexType.
 */
public class SynchChannelsComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private java.util.List<nl.ixvodex.fews.castor.SynchChannelComplexType> _channelList;


      //----------------/
     //- Constructors -/
    //----------------/

    public SynchChannelsComplexType() {
        super();
        this._channelList = new java.util.ArrayList<nl.ixvodex.fews.castor.SynchChannelComplexType>();
    } //-- nl.ixvodex.fews.castor.SynchChannelsComplexType()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Method addChannel.
     * 
     * @param vChannel
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void addChannel(
            final nl.ixvodex.fews.castor.SynchChannelComplexType vChannel)
    throws java.lang.IndexOutOfBoundsException {
        this._channelList.add(vChannel);
    }

    /**
     * Method enumerateChannel.
     * 
     * @return an Enumeration over all possible elements of this
     * collection
     */
    public java.util.Enumeration<nl.ixvodex.fews.castor.SynchChannelComplexType> enumerateChannel(
    ) {
        return java.util.Collections.enumeration(this._channelList);
    }

    /**
     * Method getChannel.Returns the contents of the collection in an
     * Array.  <p>Note:  Just in case the collection contents are
     * changing in another thread, we pass a 0-length Array of the
     * correct type into the API call.  This way we <i>know</i>
     * that the Array returned is of exactly the correct length.
     * 
     * @return this collection as an Array
     */
    public nl.ixvodex.fews.castor.SynchChannelComplexType[] getChannel(
    ) {
        nl.ixvodex.fews.castor.SynchChannelComplexType[] array = new nl.ixvodex.fews.castor.SynchChannelComplexType[0];
        return this._channelList.toArray(array);
    }

    /**
     * Method getChannelCount.
     * 
     * @return the size of this collection
     */
    public int getChannelCount(
    ) {
        return this._channelList.size();
    }

}
