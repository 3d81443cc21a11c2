package nl.ixvodex.fews.castor;

/**
 * Class NoteChoiceComplexType.
 */
public class NoteChoiceComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private java.lang.String _name;

    private java.util.List<nl.ixvodex.fews.castor.NoteComplexType> _noteList;


      //----------------/
     //- Constructors -/
    //----------------/

    public NoteChoiceComplexType() {
        super();
        this._noteList = new java.util.ArrayList<nl.ixvodex.fews.castor.NoteComplexType>();
    } //-- nl.ixvodex.fews.castor.NoteChoiceComplexType()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Method addNote.
     * 
     * @param vNote
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void addNote(
            final nl.ixvodex.fews.castor.NoteComplexType vNote)
    throws java.lang.IndexOutOfBoundsException {
        this._noteList.add(vNote);
    }

    /**
     * Returns the value of field 'name'.
     * 
     * @return the value of field 'Name'.
     */
    public java.lang.String getName(
    ) {
        return this._name;
    }

    /**
     * Method getNote.Returns the contents of the collection in an
     * Array.  <p>Note:  Just in case the collection contents are
     * changing in another thread, we pass a 0-length Array of the
     * correct type into the API call.  This way we <i>know</i>
     * that the Array returned is of exactly the correct length.
     * 
     * @return this collection as an Array
     */
    public nl.ixvodex.fews.castor.NoteComplexType[] getNote(
    ) {
        nl.ixvodex.fews.castor.NoteComplexType[] array = new nl.ixvodex.fews.castor.NoteComplexType[0];
        return this._noteList.toArray(array);
    }

    /**
     * Sets the value of field 'name'.
     * 
     * @param name the value of field 'name'.
     */
    public void setName(
            final java.lang.String name) {
        this._name = name;
    }

}
