package nl.ixvodex.fews.castor;

/**
 * Class TimeSeriesValuePropertiesEntryDisplayColumnComplexType.
 * 
 * Named by the castor package as an element type; no caller reads members of it.
 */
public class TimeSeriesValuePropertiesEntryDisplayColumnComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/


      //----------------/
     //- Constructors -/
    //----------------/

    public TimeSeriesValuePropertiesEntryDisplayColumnComplexType() {
        super();
    }


      //-----------/
     //- Methods -/
    //-----------/

}
