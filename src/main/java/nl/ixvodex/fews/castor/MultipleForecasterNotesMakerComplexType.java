package nl.ixvodex.fews.castor;

/**
 * Class MultipleForecasterNotesMakerComplexType.
 */
public class MultipleForecasterNotesMakerComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private java.util.List<nl.ixvodex.fews.castor.NoteGroupComplexType> _noteGroupList;


      //----------------/
     //- Constructors -/
    //----------------/

    public MultipleForecasterNotesMakerComplexType() {
        super();
        this._noteGroupList = new java.util.ArrayList<nl.ixvodex.fews.castor.NoteGroupComplexType>();
    } //-- nl.ixvodex.fews.castor.MultipleForecasterNotesMakerComplexType()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Method addNoteGroup.
     * 
     * @param vNoteGroup
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void addNoteGroup(
            final nl.ixvodex.fews.castor.NoteGroupComplexType vNoteGroup)
    throws java.lang.IndexOutOfBoundsException {
        this._noteGroupList.add(vNoteGroup);
    }

    /**
     * Method getNoteGroup.Returns the contents of the collection in an
     * Array.  <p>Note:  Just in case the collection contents are
     * changing in another thread, we pass a 0-length Array of the
     * correct type into the API call.  This way we <i>know</i>
     * that the Array returned is of exactly the correct length.
     * 
     * @return this collection as an Array
     */
    public nl.ixvodex.fews.castor.NoteGroupComplexType[] getNoteGroup(
    ) {
        nl.ixvodex.fews.castor.NoteGroupComplexType[] array = new nl.ixvodex.fews.castor.NoteGroupComplexType[0];
        return this._noteGroupList.toArray(array);
    }

    /**
     * Method getNoteGroupCount.
     * 
     * @return the size of this collection
     */
    public int getNoteGroupCount(
    ) {
        return this._noteGroupList.size();
    }

}
