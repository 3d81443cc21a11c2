package nl.ixvodex.fews.castor;

/**
 * Class StatisticsEnsembleComplexType.
 */
public class StatisticsEnsembleComplexType extends nl.ixvodex.fews.castor.FunctionBaseComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/


      //----------------/
     //- Constructors -/
    //----------------/

    public StatisticsEnsembleComplexType() {
        super();
    } //-- nl.ixvodex.fews.castor.StatisticsEnsembleComplexType()


      //-----------/
     //- Methods -/
    //-----------/

}
