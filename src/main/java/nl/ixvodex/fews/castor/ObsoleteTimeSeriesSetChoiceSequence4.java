package nl.ixvodex.fews.castor;

/**
 * Class ObsoleteTimeSeriesSetChoiceSequence4.
 * 
 * Named by the castor package as an element type; no caller reads members of it.
 */
public class ObsoleteTimeSeriesSetChoiceSequence4 implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/


      //----------------/
     //- Constructors -/
    //----------------/

    public ObsoleteTimeSeriesSetChoiceSequence4() {
        super();
    }


      //-----------/
     //- Methods -/
    //-----------/

}
