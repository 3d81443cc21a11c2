package nl.ixvodex.fews.castor;

/**
 * Class EventActionMappingsComplexType.
 */
public class EventActionMappingsComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private java.util.ArrayList _eventActionMappingList;


      //----------------/
     //- Constructors -/
    //----------------/

    public EventActionMappingsComplexType() {
        super();
        this._eventActionMappingList = new java.util.ArrayList();
    } //-- nl.ixvodex.fews.castor.EventActionMappingsComplexType()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Method addEventActionMapping.
     * 
     * @param vEventActionMapping
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void addEventActionMapping(
            final nl.ixvodex.fews.castor.EventActionMappingComplexType vEventActionMapping)
    throws java.lang.IndexOutOfBoundsException {
        this._eventActionMappingList.add(vEventActionMapping);
    }

    /**
     * Method getEventActionMapping.Returns the contents of the collection in
     * an Array.
     * 
     * @return this collection as an Array
     */
    public nl.ixvodex.fews.castor.EventActionMappingComplexType[] getEventActionMapping(
    ) {
        nl.ixvodex.fews.castor.EventActionMappingComplexType[] array = new nl.ixvodex.fews.castor.EventActionMappingComplexType[0];
        return (nl.ixvodex.fews.castor.EventActionMappingComplexType[]) this._eventActionMappingList.toArray(array);
    }

}
