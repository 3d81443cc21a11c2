package nl.ixvodex.fews.castor;

/**
 * Class Substitutions.
 */
public class Substitutions implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private java.util.List<nl.ixvodex.fews.castor.Tagtype> _tagList;


      //----------------/
     //- Constructors -/
    //----------------/

    public Substitutions() {
        super();
        this._tagList = new java.util.ArrayList<nl.ixvodex.fews.castor.Tagtype>();
    } //-- nl.ixvodex.fews.castor.Substitutions()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Method addTag.
     * 
     * @param vTag
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void addTag(
            final nl.ixvodex.fews.castor.Tagtype vTag)
    throws java.lang.IndexOutOfBoundsException {
        this._tagList.add(vTag);
    }

    /**
     * Method getTag.Returns the contents of the collection in an
     * Array.  <p>Note:  Just in case the collection contents are
     * changing in another thread, we pass a 0-length Array of the
     * correct type into the API call.  This way we <i>know</i>
     * that the Array returned is of exactly the correct length.
     * 
     * @return this collection as an Array
     */
    public nl.ixvodex.fews.castor.Tagtype[] getTag(
    ) {
        nl.ixvodex.fews.castor.Tagtype[] array = new nl.ixvodex.fews.castor.Tagtype[0];
        return this._tagList.toArray(array);
    }

}
