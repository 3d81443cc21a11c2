package nl.ixvodex.fews.castor;

/**
 * Class QueueConnectionComplexType.
 */
public class QueueConnectionComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private nl.ixvodex.fews.castor.FactoryComplexType _factory;


      //----------------/
     //- Constructors -/
    //----------------/

    public QueueConnectionComplexType() {
        super();
    } //-- nl.ixvodex.fews.castor.QueueConnectionComplexType()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Returns the value of field 'factory'.
     * 
     * @return the value of field 'Factory'.
     */
    public nl.ixvodex.fews.castor.FactoryComplexType getFactory(
    ) {
        return this._factory;
    }

    /**
     * Sets the value of field 'factory'.
     * 
     * @param factory the value of field 'factory'.
     */
    public void setFactory(
            final nl.ixvodex.fews.castor.FactoryComplexType factory) {
        this._factory = factory;
    }

}
