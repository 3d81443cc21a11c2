package nl.ixvodex.fews.castor;

/**
 * Class Stories: the stories of a water coach script, with the inbox that collects their
 * messages.
 * 
 * Named by the castor package and its callers; members are the ones they call.
 */
public class Stories implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    /**
     * Field _inbox.
     */
    private nl.ixvodex.fews.castor.InboxType _inbox;

    /**
     * Field _storyList.
     */
    private java.util.ArrayList _storyList;


      //----------------/
     //- Constructors -/
    //----------------/

    public Stories() {
        super();
        this._storyList = new java.util.ArrayList();
    }


      //-----------/
     //- Methods -/
    //-----------/

    public nl.ixvodex.fews.castor.InboxType getInbox() {
        return this._inbox;
    }

    public nl.ixvodex.fews.castor.StoryType getStory(final int index) throws java.lang.IndexOutOfBoundsException {
        if (index < 0 || index >= this._storyList.size()) {
            throw new IndexOutOfBoundsException("getStory: Index value '" + index + "' not in range [0.." + (this._storyList.size() - 1) + "]");
        }
        return (nl.ixvodex.fews.castor.StoryType) _storyList.get(index);
    }

    public int getStoryCount() {
        return this._storyList.size();
    }

    public void addStory(final nl.ixvodex.fews.castor.StoryType vStory) {
        this._storyList.add(vStory);
    }

    public nl.ixvodex.fews.castor.StoryType[] getStory() {
        nl.ixvodex.fews.castor.StoryType[] array = new nl.ixvodex.fews.castor.StoryType[0];
        return (nl.ixvodex.fews.castor.StoryType[]) this._storyList.toArray(array);
    }

    public void setInbox(final nl.ixvodex.fews.castor.InboxType inbox) {
        this._inbox = inbox;
    }

}
