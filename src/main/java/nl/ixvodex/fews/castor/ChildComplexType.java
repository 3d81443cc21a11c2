package nl.ixvodex.fews.castor;

/**
 * Class ChildComplexType.
 */
public class ChildComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private java.lang.String _foreignKey;


      //----------------/
     //- Constructors -/
    //----------------/

    public ChildComplexType() {
        super();
    } //-- nl.ixvodex.fews.castor.ChildComplexType()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Returns the value of field 'foreignKey'.
     * 
     * @return the value of field 'ForeignKey'.
     */
    public java.lang.String getForeignKey(
    ) {
        return this._foreignKey;
    }

    /**
     * Sets the value of field 'foreignKey'.
     * 
     * @param foreignKey the value of field 'foreignKey'.
     */
    public void setForeignKey(
            final java.lang.String foreignKey) {
        this._foreignKey = foreignKey;
    }

}
