package nl.ixvodex.fews.castor;

/**
 * Class InteractionScatterPlotComplexTypeSequence.
 * 
 * Named by the castor package as an element type; no caller reads members of it.
 */
public class InteractionScatterPlotComplexTypeSequence implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/


      //----------------/
     //- Constructors -/
    //----------------/

    public InteractionScatterPlotComplexTypeSequence() {
        super();
    }


      //-----------/
     //- Methods -/
    //-----------/

}
