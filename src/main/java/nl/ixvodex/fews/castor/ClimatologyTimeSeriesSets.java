package nl.ixvodex.fews.castor;

/**
 * Class ClimatologyTimeSeriesSets.
 */
public class ClimatologyTimeSeriesSets implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/


      //----------------/
     //- Constructors -/
    //----------------/

    public ClimatologyTimeSeriesSets() {
        super();
    } //-- nl.ixvodex.fews.castor.ClimatologyTimeSeriesSets()


      //-----------/
     //- Methods -/
    //-----------/


}
