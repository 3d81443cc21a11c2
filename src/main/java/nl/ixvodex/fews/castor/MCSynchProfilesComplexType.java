package nl.ixvodex.fews.castor;

/**
 * Class MCSynchProfilesComplexType.
 */
public class MCSynchProfilesComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private java.util.List<nl.ixvodex.fews.castor.MCSynchProfileComplexType> _synchProfileList;


      //----------------/
     //- Constructors -/
    //----------------/

    public MCSynchProfilesComplexType() {
        super();
        this._synchProfileList = new java.util.ArrayList<nl.ixvodex.fews.castor.MCSynchProfileComplexType>();
    } //-- nl.ixvodex.fews.castor.MCSynchProfilesComplexType()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Method addSynchProfile.
     * 
     * @param vSynchProfile
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void addSynchProfile(
            final nl.ixvodex.fews.castor.MCSynchProfileComplexType vSynchProfile)
    throws java.lang.IndexOutOfBoundsException {
        this._synchProfileList.add(vSynchProfile);
    }

    /**
     * Method getSynchProfile.Returns the contents of the collection in an
     * Array.  <p>Note:  Just in case the collection contents are
     * changing in another thread, we pass a 0-length Array of the
     * correct type into the API call.  This way we <i>know</i>
     * that the Array returned is of exactly the correct length.
     * 
     * @return this collection as an Array
     */
    public nl.ixvodex.fews.castor.MCSynchProfileComplexType[] getSynchProfile(
    ) {
        nl.ixvodex.fews.castor.MCSynchProfileComplexType[] array = new nl.ixvodex.fews.castor.MCSynchProfileComplexType[0];
        return this._synchProfileList.toArray(array);
    }

}
