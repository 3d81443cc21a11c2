/*
 * Keeps an ordered list of modifier id Strings that grows through addModifierId and is read back
 * whole as an array, by index, or as a count.
 */
package nl.ixvodex.fews.castor;

/**
 * Class CreateModifierButtonsComplexType.
 * 
 * Bound through CreateModifierButtonsComplexTypeDescriptor; fields and XML names follow the descriptor.
 */
public class CreateModifierButtonsComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    /**
     * Field _modifierIdList.
     */
    private java.util.ArrayList _modifierIdList;


      //----------------/
     //- Constructors -/
    //----------------/

    public CreateModifierButtonsComplexType() {
        super();
        // The list is created once and never replaced, so the getters below never meet a null
        // list.
        this._modifierIdList = new java.util.ArrayList();
    }


      //-----------/
     //- Methods -/
    //-----------/

    public void addModifierId(final java.lang.String vModifierId) throws java.lang.IndexOutOfBoundsException {
        this._modifierIdList.add(vModifierId);
    }

    public java.lang.String[] getModifierId() {
        java.lang.String[] array = new java.lang.String[0];
        // Each call returns a fresh array copy; with no ids it is an empty array, not null.
        return (java.lang.String[]) this._modifierIdList.toArray(array);
    }

    public java.lang.String getModifierId(final int index) throws java.lang.IndexOutOfBoundsException {
        // check bounds for index
        if (index < 0 || index >= this._modifierIdList.size()) {
            // Index 0 on an empty list fails here with range [0..-1]; with three ids, the valid
            // indexes are 0 to 2.
            throw new IndexOutOfBoundsException("getModifierId: Index value '" + index + "' not in range [0.." + (this._modifierIdList.size() - 1) + "]");
        }
        return (java.lang.String) _modifierIdList.get(index);
    }

    public int getModifierIdCount() {
        return this._modifierIdList.size();
    }

}
