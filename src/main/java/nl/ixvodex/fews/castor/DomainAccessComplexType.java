package nl.ixvodex.fews.castor;

/**
 * Class DomainAccessComplexType.
 */
public class DomainAccessComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private java.lang.String _origin;


      //----------------/
     //- Constructors -/
    //----------------/

    public DomainAccessComplexType() {
        super();
    } //-- nl.ixvodex.fews.castor.DomainAccessComplexType()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Returns the value of field 'origin'.
     * 
     * @return the value of field 'Origin'.
     */
    public java.lang.String getOrigin(
    ) {
        return this._origin;
    }


    public void setOrigin(final java.lang.String origin) {
        this._origin = origin;
    }
}
