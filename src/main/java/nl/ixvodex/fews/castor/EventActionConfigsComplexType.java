package nl.ixvodex.fews.castor;

/**
 * Class EventActionConfigsComplexType.
 */
public class EventActionConfigsComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private java.util.ArrayList _eventActionList;


      //----------------/
     //- Constructors -/
    //----------------/

    public EventActionConfigsComplexType() {
        super();
        this._eventActionList = new java.util.ArrayList();
    } //-- nl.ixvodex.fews.castor.EventActionConfigsComplexType()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Method addEventAction.
     * 
     * @param vEventAction
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void addEventAction(
            final nl.ixvodex.fews.castor.EventActionComplexType vEventAction)
    throws java.lang.IndexOutOfBoundsException {
        this._eventActionList.add(vEventAction);
    }

    /**
     * Method getEventAction.Returns the contents of the collection in
     * an Array.
     * 
     * @return this collection as an Array
     */
    public nl.ixvodex.fews.castor.EventActionComplexType[] getEventAction(
    ) {
        nl.ixvodex.fews.castor.EventActionComplexType[] array = new nl.ixvodex.fews.castor.EventActionComplexType[0];
        return (nl.ixvodex.fews.castor.EventActionComplexType[]) this._eventActionList.toArray(array);
    }

}
