package nl.ixvodex.fews.castor;

/**
 * Class NoteChoiceGroupComplexType.
 */
public class NoteChoiceGroupComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private java.lang.String _name;

    private java.util.List<nl.ixvodex.fews.castor.NoteChoiceComplexType> _noteChoiceList;


      //----------------/
     //- Constructors -/
    //----------------/

    public NoteChoiceGroupComplexType() {
        super();
        this._noteChoiceList = new java.util.ArrayList<nl.ixvodex.fews.castor.NoteChoiceComplexType>();
    } //-- nl.ixvodex.fews.castor.NoteChoiceGroupComplexType()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Method addNoteChoice.
     * 
     * @param vNoteChoice
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void addNoteChoice(
            final nl.ixvodex.fews.castor.NoteChoiceComplexType vNoteChoice)
    throws java.lang.IndexOutOfBoundsException {
        this._noteChoiceList.add(vNoteChoice);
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
     * Method getNoteChoice.Returns the contents of the collection in an
     * Array.  <p>Note:  Just in case the collection contents are
     * changing in another thread, we pass a 0-length Array of the
     * correct type into the API call.  This way we <i>know</i>
     * that the Array returned is of exactly the correct length.
     * 
     * @return this collection as an Array
     */
    public nl.ixvodex.fews.castor.NoteChoiceComplexType[] getNoteChoice(
    ) {
        nl.ixvodex.fews.castor.NoteChoiceComplexType[] array = new nl.ixvodex.fews.castor.NoteChoiceComplexType[0];
        return this._noteChoiceList.toArray(array);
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
