package nl.ixvodex.fews.castor;

/**
 * Class StatisticsSummaryCountComplexType.
 */
public class StatisticsSummaryCountComplexType extends nl.ixvodex.fews.castor.FunctionBaseComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private boolean _includeMissingValues;

    /**
     * keeps track of state for field: _includeMissingValues
     */
    private boolean _has_includeMissingValues;


      //----------------/
     //- Constructors -/
    //----------------/

    public StatisticsSummaryCountComplexType() {
        super();
    } //-- nl.ixvodex.fews.castor.StatisticsSummaryCountComplexType()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     */
    public void deleteIncludeMissingValues(
    ) {
        this._has_includeMissingValues= false;
    }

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
     * Method hasIncludeMissingValues.
     * 
     * @return true if at least one IncludeMissingValues has been added
     */
    public boolean hasIncludeMissingValues(
    ) {
        return this._has_includeMissingValues;
    }

    /**
     * Sets the value of field 'includeMissingValues'.
     * 
     * @param includeMissingValues the value of field 'includeMissingValues'.
     */
    public void setIncludeMissingValues(
            final boolean includeMissingValues) {
        this._includeMissingValues = includeMissingValues;
        this._has_includeMissingValues = true;
    }

}
