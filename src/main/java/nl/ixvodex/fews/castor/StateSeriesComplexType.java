package nl.ixvodex.fews.castor;

/**
 * Class StateSeriesComplexType.
 * 
 * Named by the castor package as an element type; no caller reads members of it.
 */
public class StateSeriesComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/


      //----------------/
     //- Constructors -/
    //----------------/

    public StateSeriesComplexType() {
        super();
    }


      //-----------/
     //- Methods -/
    //-----------/

}
