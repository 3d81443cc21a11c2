package nl.ixvodex.fews.castor;

/**
 * Class CorsDomainListComplexType.
 * 
 * Named by the castor package as an element type; no caller reads members of it.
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
    }


      //-----------/
     //- Methods -/
    //-----------/

}
