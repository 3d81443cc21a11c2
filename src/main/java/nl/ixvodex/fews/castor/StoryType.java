/*
 * Holds one story: a colour string plus ordered title and frame lists, both created in the
 * constructor and extended only by the add methods. Frames can be read by index, as an array or as
 * a count; titles can be read only as an array.
 */
package nl.ixvodex.fews.castor;

/**
 * Class StoryType.
 * 
 * Bound through StoryTypeDescriptor; fields and XML names follow the descriptor.
 */
public class StoryType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    /**
     * Field _color.
     */
    private java.lang.String _color;

    /**
     * Field _titleList.
     */
    private java.util.ArrayList _titleList;

    /**
     * Field _frameList.
     */
    private java.util.ArrayList _frameList;


      //----------------/
     //- Constructors -/
    //----------------/

    public StoryType() {
        super();
        // Both lists exist from construction, so a new story has getFrameCount 0 and its array
        // getters return empty arrays.
        this._titleList = new java.util.ArrayList();
        this._frameList = new java.util.ArrayList();
    }


      //-----------/
     //- Methods -/
    //-----------/

    public void addFrame(final FrameType vFrame) throws java.lang.IndexOutOfBoundsException {
        // Appends to the end, so frames keep the order in which they were added.
        this._frameList.add(vFrame);
    }

    public void addTitle(final TitleType vTitle) throws java.lang.IndexOutOfBoundsException {
        this._titleList.add(vTitle);
    }

    public java.lang.String getColor() {
        return this._color;
    }

    public FrameType[] getFrame() {
        FrameType[] array = new FrameType[0];
        // The zero-length seed array sets the runtime type; when the list has entries, toArray
        // returns a new array sized to the list.
        return (FrameType[]) this._frameList.toArray(array);
    }

    public FrameType getFrame(final int index) throws java.lang.IndexOutOfBoundsException {
        // check bounds for index
        if (index < 0 || index >= this._frameList.size()) {
            // An empty frame list yields the range [0..-1] in the message.
            throw new IndexOutOfBoundsException("getFrame: Index value '" + index + "' not in range [0.." + (this._frameList.size() - 1) + "]");
        }
        // The cast holds because addFrame is the only way entries are added, and it accepts only
        // FrameType.
        return (FrameType) _frameList.get(index);
    }

    public int getFrameCount() {
        return this._frameList.size();
    }

    public TitleType[] getTitle() {
        TitleType[] array = new TitleType[0];
        // Same as getFrame(); an empty title list returns the zero-length seed array itself.
        return (TitleType[]) this._titleList.toArray(array);
    }

    public void setColor(final java.lang.String color) {
        this._color = color;
    }

}
