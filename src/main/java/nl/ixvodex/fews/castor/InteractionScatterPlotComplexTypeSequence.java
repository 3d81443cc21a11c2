/*
 * Holds no fields and has only a public no-argument constructor, so an instance carries no data;
 * its descriptor in this document adds no field descriptors either.
 */
package nl.ixvodex.fews.castor;

/**
 * Class InteractionScatterPlotComplexTypeSequence.
 */
public class InteractionScatterPlotComplexTypeSequence implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/


      //----------------/
     //- Constructors -/
    //----------------/

    public InteractionScatterPlotComplexTypeSequence() {
        // Nothing else needs setting up here, because the class declares no state of its own.
        super();
    } //-- nl.ixvodex.fews.castor.InteractionScatterPlotComplexTypeSequence()


      //-----------/
     //- Methods -/
    //-----------/


}
