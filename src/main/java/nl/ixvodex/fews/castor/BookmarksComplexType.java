package nl.ixvodex.fews.castor;

/**
 * Class BookmarksComplexType.
 */
public class BookmarksComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private java.util.ArrayList _bookmarkList;


      //----------------/
     //- Constructors -/
    //----------------/

    public BookmarksComplexType() {
        super();
        this._bookmarkList = new java.util.ArrayList();
    } //-- nl.ixvodex.fews.castor.BookmarksComplexType()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Method addBookmark.
     * 
     * @param vBookmark
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void addBookmark(
            final nl.ixvodex.fews.castor.BookmarkComplexType vBookmark)
    throws java.lang.IndexOutOfBoundsException {
        this._bookmarkList.add(vBookmark);
    }

    /**
     * Method getBookmark.Returns the contents of the collection in
     * an Array.
     * 
     * @return this collection as an Array
     */
    public nl.ixvodex.fews.castor.BookmarkComplexType[] getBookmark(
    ) {
        nl.ixvodex.fews.castor.BookmarkComplexType[] array = new nl.ixvodex.fews.castor.BookmarkComplexType[0];
        return (nl.ixvodex.fews.castor.BookmarkComplexType[]) this._bookmarkList.toArray(array);
    }

}
