package nl.ixvodex.fews.castor;

/**
 * Class Outgoing.
 */
public class Outgoing implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private java.util.List<nl.ixvodex.fews.castor.ModifierComplexType> _modifierList;

    private java.util.List<java.lang.String> _tableList;


      //----------------/
     //- Constructors -/
    //----------------/

    public Outgoing() {
        super();
        this._modifierList = new java.util.ArrayList<nl.ixvodex.fews.castor.ModifierComplexType>();
        this._tableList = new java.util.ArrayList<java.lang.String>();
    } //-- nl.ixvodex.fews.castor.Outgoing()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Method addModifier.
     * 
     * @param vModifier
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void addModifier(
            final nl.ixvodex.fews.castor.ModifierComplexType vModifier)
    throws java.lang.IndexOutOfBoundsException {
        this._modifierList.add(vModifier);
    }

    /**
     * Method addTable.
     * 
     * @param vTable
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void addTable(
            final java.lang.String vTable)
    throws java.lang.IndexOutOfBoundsException {
        this._tableList.add(vTable);
    }

    /**
     * Method enumerateModifier.
     * 
     * @return an Enumeration over all possible elements of this
     * collection
     */
    public java.util.Enumeration<nl.ixvodex.fews.castor.ModifierComplexType> enumerateModifier(
    ) {
        return java.util.Collections.enumeration(this._modifierList);
    }

    /**
     * Method enumerateTable.
     * 
     * @return an Enumeration over all possible elements of this
     * collection
     */
    public java.util.Enumeration<java.lang.String> enumerateTable(
    ) {
        return java.util.Collections.enumeration(this._tableList);
    }

    /**
     * Method getModifier.Returns the contents of the collection in an
     * Array.  <p>Note:  Just in case the collection contents are
     * changing in another thread, we pass a 0-length Array of the
     * correct type into the API call.  This way we <i>know</i>
     * that the Array returned is of exactly the correct length.
     * 
     * @return this collection as an Array
     */
    public nl.ixvodex.fews.castor.ModifierComplexType[] getModifier(
    ) {
        nl.ixvodex.fews.castor.ModifierComplexType[] array = new nl.ixvodex.fews.castor.ModifierComplexType[0];
        return this._modifierList.toArray(array);
    }

    /**
     * Method getModifierCount.
     * 
     * @return the size of this collection
     */
    public int getModifierCount(
    ) {
        return this._modifierList.size();
    }

    /**
     * Method getTable.Returns the contents of the collection in an
     * Array.  <p>Note:  Just in case the collection contents are
     * changing in another thread, we pass a 0-length Array of the
     * correct type into the API call.  This way we <i>know</i>
     * that the Array returned is of exactly the correct length.
     * 
     * @return this collection as an Array
     */
    public java.lang.String[] getTable(
    ) {
        java.lang.String[] array = new java.lang.String[0];
        return this._tableList.toArray(array);
    }

}
