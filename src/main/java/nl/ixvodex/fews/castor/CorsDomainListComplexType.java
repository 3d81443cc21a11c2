/*
 * A serializable type with no fields and no methods other than its no-argument constructor, so an
 * instance carries no data and every instance is alike.
 */
package nl.ixvodex.fews.castor;

/**
 * Class CorsDomainListComplexType.
 */
public class CorsDomainListComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/


      //----------------/
     //- Constructors -/
    //----------------/

    public CorsDomainListComplexType() {
        super();
    } //-- nl.ixvodex.fews.castor.CorsDomainListComplexType()


      //-----------/
     //- Methods -/
    //-----------/


}
