package nl.ixvodex.fews.castor;

/**
 * Class FilterComplexTypeChoice2Sequence2.
 */
public class FilterComplexTypeChoice2Sequence2 implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private nl.ixvodex.fews.castor.ConstraintsComplexType _locationConstraints;

    private nl.ixvodex.fews.castor.ConstraintsComplexType _parameterConstraints;

    private nl.ixvodex.fews.castor.ConstraintsComplexType _qualifierConstraints;

    private nl.ixvodex.fews.castor.GroupByComplexType _groupBy;

    private nl.ixvodex.fews.castor.FilterComplexTypeChoice2Sequence2Choice _filterComplexTypeChoice2Sequence2Choice;


      //----------------/
     //- Constructors -/
    //----------------/

    public FilterComplexTypeChoice2Sequence2() {
        super();
    } //-- nl.ixvodex.fews.castor.FilterComplexTypeChoice2Sequence2()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Returns the value of field 'filterComplexTypeChoice2Sequence2Choice'.
     * 
     * @return the value of field 'FilterComplexTypeChoice2Sequence2Choice'.
     */
    public nl.ixvodex.fews.castor.FilterComplexTypeChoice2Sequence2Choice getFilterComplexTypeChoice2Sequence2Choice(
    ) {
        return this._filterComplexTypeChoice2Sequence2Choice;
    }

    /**
     * Returns the value of field 'groupBy'.
     * 
     * @return the value of field 'GroupBy'.
     */
    public nl.ixvodex.fews.castor.GroupByComplexType getGroupBy(
    ) {
        return this._groupBy;
    }

    /**
     * Returns the value of field 'locationConstraints'.
     * 
     * @return the value of field 'LocationConstraints'.
     */
    public nl.ixvodex.fews.castor.ConstraintsComplexType getLocationConstraints(
    ) {
        return this._locationConstraints;
    }

    /**
     * Returns the value of field 'parameterConstraints'.
     * 
     * @return the value of field 'ParameterConstraints'.
     */
    public nl.ixvodex.fews.castor.ConstraintsComplexType getParameterConstraints(
    ) {
        return this._parameterConstraints;
    }

    /**
     * Returns the value of field 'qualifierConstraints'.
     * 
     * @return the value of field 'QualifierConstraints'.
     */
    public nl.ixvodex.fews.castor.ConstraintsComplexType getQualifierConstraints(
    ) {
        return this._qualifierConstraints;
    }

    /**
     * Sets the value of field 'filterComplexTypeChoice2Sequence2Choice'.
     * 
     * @param filterComplexTypeChoice2Sequence2Choice the value of field 'filterComplexTypeChoice2Sequence2Choice'.
     */
    public void setFilterComplexTypeChoice2Sequence2Choice(
            final nl.ixvodex.fews.castor.FilterComplexTypeChoice2Sequence2Choice filterComplexTypeChoice2Sequence2Choice) {
        this._filterComplexTypeChoice2Sequence2Choice = filterComplexTypeChoice2Sequence2Choice;
    }

    /**
     * Sets the value of field 'groupBy'.
     * 
     * @param groupBy the value of field 'groupBy'.
     */
    public void setGroupBy(
            final nl.ixvodex.fews.castor.GroupByComplexType groupBy) {
        this._groupBy = groupBy;
    }

    /**
     * Sets the value of field 'locationConstraints'.
     * 
     * @param locationConstraints the value of field 'locationConstraints'.
     */
    public void setLocationConstraints(
            final nl.ixvodex.fews.castor.ConstraintsComplexType locationConstraints) {
        this._locationConstraints = locationConstraints;
    }

    /**
     * Sets the value of field 'parameterConstraints'.
     * 
     * @param parameterConstraints the value of field 'parameterConstraints'.
     */
    public void setParameterConstraints(
            final nl.ixvodex.fews.castor.ConstraintsComplexType parameterConstraints) {
        this._parameterConstraints = parameterConstraints;
    }

    /**
     * Sets the value of field 'qualifierConstraints'.
     * 
     * @param qualifierConstraints the value of field 'qualifierConstraints'.
     */
    public void setQualifierConstraints(
            final nl.ixvodex.fews.castor.ConstraintsComplexType qualifierConstraints) {
        this._qualifierConstraints = qualifierConstraints;
    }

}
