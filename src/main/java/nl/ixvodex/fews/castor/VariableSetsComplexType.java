/*
 * Collects variables in insertion order in a raw list created in the constructor. Elements go in
 * only through addVariable and can be read back by index, as an array, as an Enumeration, or as a
 * count.
 */
package nl.ixvodex.fews.castor;

/**
 * Class VariableSetsComplexType.
 * 
 * Bound through VariableSetsComplexTypeDescriptor; fields and XML names follow the descriptor.
 */
public class VariableSetsComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    /**
     * Field _variableList.
     */
    private java.util.ArrayList _variableList;


      //----------------/
     //- Constructors -/
    //----------------/

    public VariableSetsComplexType() {
        super();
        this._variableList = new java.util.ArrayList();
    }


      //-----------/
     //- Methods -/
    //-----------/

    public void addVariable(final VariableComplexType vVariable) throws java.lang.IndexOutOfBoundsException {
        this._variableList.add(vVariable);
    }

    /**
     * The Enumeration walks the live list, so calling addVariable while enumerating makes the next
     * step throw ConcurrentModificationException.
     */
    public java.util.Enumeration enumerateVariable() {
        return java.util.Collections.enumeration(this._variableList);
    }

    public VariableComplexType[] getVariable() {
        VariableComplexType[] array = new VariableComplexType[0];
        return (VariableComplexType[]) this._variableList.toArray(array);
    }

    /**
     * Checks the index against the list size before reading. With three variables, getVariable(3)
     * throws with the range [0..2], and an empty list reports [0..-1].
     */
    public VariableComplexType getVariable(final int index) throws java.lang.IndexOutOfBoundsException {
        // check bounds for index
        if (index < 0 || index >= this._variableList.size()) {
            throw new IndexOutOfBoundsException("getVariable: Index value '" + index + "' not in range [0.." + (this._variableList.size() - 1) + "]");
        }
        // The cast always holds, because addVariable is the only way elements enter the private
        // list.
        return (VariableComplexType) _variableList.get(index);
    }

    public int getVariableCount() {
        return this._variableList.size();
    }

}
