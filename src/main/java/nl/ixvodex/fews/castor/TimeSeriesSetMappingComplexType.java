package nl.ixvodex.fews.castor;

/**
 * Class TimeSeriesSetMappingComplexType.
 * 
 * Named by the castor package as an element type; no caller reads members of it.
 */
public class TimeSeriesSetMappingComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/


      //----------------/
     //- Constructors -/
    //----------------/

    public TimeSeriesSetMappingComplexType() {
        super();
    }


      //-----------/
     //- Methods -/
    //-----------/

}
