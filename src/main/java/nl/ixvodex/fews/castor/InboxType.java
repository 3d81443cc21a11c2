package nl.ixvodex.fews.castor;

/**
 * Class InboxType.
 */
public class InboxType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private java.util.ArrayList _titleList;

    private java.util.ArrayList _frameList;

    private java.lang.String _color;


      //----------------/
     //- Constructors -/
    //----------------/

    public InboxType() {
        super();
        this._titleList = new java.util.ArrayList();
        this._frameList = new java.util.ArrayList();
    } //-- nl.ixvodex.fews.castor.InboxType()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Returns the value of field 'color'.
     * 
     * @return the value of field 'Color'.
     */
    public java.lang.String getColor(
    ) {
        return this._color;
    }

    /**
     * Method getFrame.
     * 
     * @param index
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     * @return the value of the
     * nl.ixvodex.fews.castor.FrameType at the given index
     */
    public nl.ixvodex.fews.castor.FrameType getFrame(
            final int index)
    throws java.lang.IndexOutOfBoundsException {
        // check bounds for index
        if (index < 0 || index >= this._frameList.size()) {
            throw new IndexOutOfBoundsException("getFrame: Index value '" + index + "' not in range [0.." + (this._frameList.size() - 1) + "]");
        }

        return (nl.ixvodex.fews.castor.FrameType) _frameList.get(index);
    }

    /**
     * Method getFrame.Returns the contents of the collection in
     * an Array.
     * 
     * @return this collection as an Array
     */
    public nl.ixvodex.fews.castor.FrameType[] getFrame(
    ) {
        nl.ixvodex.fews.castor.FrameType[] array = new nl.ixvodex.fews.castor.FrameType[0];
        return (nl.ixvodex.fews.castor.FrameType[]) this._frameList.toArray(array);
    }

    /**
     * Method getFrameCount.
     * 
     * @return the size of this collection
     */
    public int getFrameCount(
    ) {
        return this._frameList.size();
    }

    /**
     * Method getTitle.Returns the contents of the collection in
     * an Array.
     * 
     * @return this collection as an Array
     */
    public nl.ixvodex.fews.castor.TitleType[] getTitle(
    ) {
        nl.ixvodex.fews.castor.TitleType[] array = new nl.ixvodex.fews.castor.TitleType[0];
        return (nl.ixvodex.fews.castor.TitleType[]) this._titleList.toArray(array);
    }

    public void addFrame(final nl.ixvodex.fews.castor.FrameType vFrame) {
        this._frameList.add(vFrame);
    }

    public void addTitle(final nl.ixvodex.fews.castor.TitleType vTitle) {
        this._titleList.add(vTitle);
    }

    public void setColor(final java.lang.String color) {
        this._color = color;
    }

}
