package nl.ixvodex.fews.castor;

/**
 * Class FactoryComplexType.
 */
public class FactoryComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private java.lang.String _jndi;


      //----------------/
     //- Constructors -/
    //----------------/

    public FactoryComplexType() {
        super();
    } //-- nl.ixvodex.fews.castor.FactoryComplexType()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Sets the value of field 'jndi'.
     * 
     * @param jndi the value of field 'jndi'.
     */
    public void setJndi(
            final java.lang.String jndi) {
        this._jndi = jndi;
    }

}
