package nl.ixvodex.fews.castor;

/**
 * Class TreeNodeComplexType.
 */
public class TreeNodeComplexType extends nl.ixvodex.fews.castor.WorkflowNodeComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private java.lang.String _name;


      //----------------/
     //- Constructors -/
    //----------------/

    public TreeNodeComplexType() {
        super();
    } //-- nl.ixvodex.fews.castor.TreeNodeComplexType()


      //-----------/
     //- Methods -/
    //-----------/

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
     * Sets the value of field 'name'.
     * 
     * @param name the value of field 'name'.
     */
    public void setName(
            final java.lang.String name) {
        this._name = name;
    }

}
