package nl.ixvodex.fews.castor;

/**
 * Class StatisticsPeriodicCountComplexType.
 */
public class StatisticsPeriodicCountComplexType extends nl.ixvodex.fews.castor.FunctionBaseComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private boolean _includeMissingValues;


      //----------------/
     //- Constructors -/
    //----------------/

    public StatisticsPeriodicCountComplexType() {
        super();
    } //-- nl.ixvodex.fews.castor.StatisticsPeriodicCountComplexType()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Returns the value of field 'includeMissingValues'.
     * 
     * @return the value of field 'IncludeMissingValues'.
     */
    public boolean getIncludeMissingValues(
    ) {
        return this._includeMissingValues;
    }

    /**
     * Sets the value of field 'includeMissingValues'.
     * 
     * @param includeMissingValues the value of field 'includeMissingValues'.
     */
    public void setIncludeMissingValues(
            final boolean includeMissingValues) {
        this._includeMissingValues = includeMissingValues;
    }

}
