package nl.ixvodex.fews.castor;

/**
 * Class SynchChannelsComplexType.
 */
public class SynchChannelsComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private java.util.List<java.lang.String> _channelList;


      //----------------/
     //- Constructors -/
    //----------------/

    public SynchChannelsComplexType() {
        super();
        this._channelList = new java.util.ArrayList<java.lang.String>();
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
            final java.lang.String vChannel)
    throws java.lang.IndexOutOfBoundsException {
        this._channelList.add(vChannel);
    }

    /**
     * Method enumerateChannel.
     * 
     * @return an Enumeration over all possible elements of this
     * collection
     */
    public java.util.Enumeration<java.lang.String> enumerateChannel(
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
    public java.lang.String[] getChannel(
    ) {
        java.lang.String[] array = new java.lang.String[0];
        return (java.lang.String[]) this._channelList.toArray(array);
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
