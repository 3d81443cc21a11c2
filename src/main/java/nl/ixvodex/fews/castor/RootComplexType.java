package nl.ixvodex.fews.castor;

/**
 * Class RootComplexType.
 */
public class RootComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private java.lang.String _jndi;


      //----------------/
     //- Constructors -/
    //----------------/

    public RootComplexType() {
        super();
    } //-- nl.ixvodex.fews.castor.RootComplexType()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Returns the value of field 'jndi'.
     * 
     * @return the value of field 'Jndi'.
     */
    public java.lang.String getJndi(
    ) {
        return this._jndi;
    }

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
