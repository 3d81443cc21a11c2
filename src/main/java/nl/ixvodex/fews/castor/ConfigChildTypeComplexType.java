package nl.ixvodex.fews.castor;

/**
 * Class ConfigChildTypeComplexType.
 */
public class ConfigChildTypeComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private java.lang.String _name;


      //----------------/
     //- Constructors -/
    //----------------/

    public ConfigChildTypeComplexType() {
        super();
    } //-- nl.ixvodex.fews.castor.ConfigChildTypeComplexType()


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
