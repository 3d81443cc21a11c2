package nl.ixvodex.fews.castor;

/**
 * Class BarrierComplexType.
 */
public class BarrierComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private java.lang.String _id;

    private java.lang.String _name;

    private java.util.ArrayList _stateDefinitionList;


      //----------------/
     //- Constructors -/
    //----------------/

    public BarrierComplexType() {
        super();
        this._stateDefinitionList = new java.util.ArrayList();
    } //-- nl.ixvodex.fews.castor.BarrierComplexType()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Method addStateDefinition.
     * 
     * @param vStateDefinition
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void addStateDefinition(
            final nl.ixvodex.fews.castor.BarrierStateDefinitionComplexType vStateDefinition)
    throws java.lang.IndexOutOfBoundsException {
        this._stateDefinitionList.add(vStateDefinition);
    }

    /**
     * Returns the value of field 'id'.
     * 
     * @return the value of field 'Id'.
     */
    public java.lang.String getId(
    ) {
        return this._id;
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
     * Method getStateDefinition.
     * 
     * @param index
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     * @return the value of the
     * nl.ixvodex.fews.castor.BarrierStateDefinitionComplexType at the given index
     */
    public nl.ixvodex.fews.castor.BarrierStateDefinitionComplexType getStateDefinition(
            final int index)
    throws java.lang.IndexOutOfBoundsException {
        // check bounds for index
        if (index < 0 || index >= this._stateDefinitionList.size()) {
            throw new IndexOutOfBoundsException("getStateDefinition: Index value '" + index + "' not in range [0.." + (this._stateDefinitionList.size() - 1) + "]");
        }

        return (nl.ixvodex.fews.castor.BarrierStateDefinitionComplexType) _stateDefinitionList.get(index);
    }

    /**
     * Method getStateDefinition.Returns the contents of the collection in
     * an Array.
     * 
     * @return this collection as an Array
     */
    public nl.ixvodex.fews.castor.BarrierStateDefinitionComplexType[] getStateDefinition(
    ) {
        nl.ixvodex.fews.castor.BarrierStateDefinitionComplexType[] array = new nl.ixvodex.fews.castor.BarrierStateDefinitionComplexType[0];
        return (nl.ixvodex.fews.castor.BarrierStateDefinitionComplexType[]) this._stateDefinitionList.toArray(array);
    }

    /**
     * Method getStateDefinitionCount.
     * 
     * @return the size of this collection
     */
    public int getStateDefinitionCount(
    ) {
        return this._stateDefinitionList.size();
    }

    /**
     * Sets the value of field 'id'.
     * 
     * @param id the value of field 'id'.
     */
    public void setId(
            final java.lang.String id) {
        this._id = id;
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
