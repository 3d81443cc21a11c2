package nl.ixvodex.fews.castor;

/**
 * Class EnvironmentVariablesComplexType.
 */
public class EnvironmentVariablesComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private java.util.ArrayList _environmentVariableList;


      //----------------/
     //- Constructors -/
    //----------------/

    public EnvironmentVariablesComplexType() {
        super();
        this._environmentVariableList = new java.util.ArrayList();
    } //-- nl.ixvodex.fews.castor.EnvironmentVariablesComplexType()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Method addEnvironmentVariable.
     * 
     * @param vEnvironmentVariable
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void addEnvironmentVariable(
            final nl.ixvodex.fews.castor.EnvironmentVariableComplexType vEnvironmentVariable)
    throws java.lang.IndexOutOfBoundsException {
        this._environmentVariableList.add(vEnvironmentVariable);
    }

    /**
     * Method enumerateEnvironmentVariable.
     * 
     * @return an Enumeration over all
     * nl.ixvodex.fews.castor.EnvironmentVariableComplexType elements
     */
    public java.util.Enumeration enumerateEnvironmentVariable(
    ) {
        return java.util.Collections.enumeration(this._environmentVariableList);
    }

    /**
     * Method getEnvironmentVariable.
     * 
     * @param index
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     * @return the value of the
     * nl.ixvodex.fews.castor.EnvironmentVariableComplexType at the given index
     */
    public nl.ixvodex.fews.castor.EnvironmentVariableComplexType getEnvironmentVariable(
            final int index)
    throws java.lang.IndexOutOfBoundsException {
        // check bounds for index
        if (index < 0 || index >= this._environmentVariableList.size()) {
            throw new IndexOutOfBoundsException("getEnvironmentVariable: Index value '" + index + "' not in range [0.." + (this._environmentVariableList.size() - 1) + "]");
        }

        return (nl.ixvodex.fews.castor.EnvironmentVariableComplexType) _environmentVariableList.get(index);
    }

    /**
     * Method getEnvironmentVariable.Returns the contents of the collection in
     * an Array.
     * 
     * @return this collection as an Array
     */
    public nl.ixvodex.fews.castor.EnvironmentVariableComplexType[] getEnvironmentVariable(
    ) {
        nl.ixvodex.fews.castor.EnvironmentVariableComplexType[] array = new nl.ixvodex.fews.castor.EnvironmentVariableComplexType[0];
        return (nl.ixvodex.fews.castor.EnvironmentVariableComplexType[]) this._environmentVariableList.toArray(array);
    }

    /**
     * Method getEnvironmentVariableCount.
     * 
     * @return the size of this collection
     */
    public int getEnvironmentVariableCount(
    ) {
        return this._environmentVariableList.size();
    }

}
