package nl.ixvodex.fews.castor;

/**
 * Class ArgumentsComplexType.
 */
public class ArgumentsComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private java.util.ArrayList _argumentList;


      //----------------/
     //- Constructors -/
    //----------------/

    public ArgumentsComplexType() {
        super();
        this._argumentList = new java.util.ArrayList();
    } //-- nl.ixvodex.fews.castor.ArgumentsComplexType()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Method addArgument.
     * 
     * @param vArgument
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void addArgument(
            final java.lang.String vArgument)
    throws java.lang.IndexOutOfBoundsException {
        this._argumentList.add(vArgument);
    }

    /**
     * Method enumerateArgument.
     * 
     * @return an Enumeration over all
     * java.lang.String elements
     */
    public java.util.Enumeration enumerateArgument(
    ) {
        return java.util.Collections.enumeration(this._argumentList);
    }

    /**
     * Method getArgument.Returns the contents of the collection in
     * an Array.
     * 
     * @return this collection as an Array
     */
    public java.lang.String[] getArgument(
    ) {
        java.lang.String[] array = new java.lang.String[0];
        return (java.lang.String[]) this._argumentList.toArray(array);
    }

    /**
     * Method getArgumentCount.
     * 
     * @return the size of this collection
     */
    public int getArgumentCount(
    ) {
        return this._argumentList.size();
    }

}
