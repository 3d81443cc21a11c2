package nl.ixvodex.fews.castor;

/**
 * Class SelectionTagsComplexTypeChoice.
 */
public class SelectionTagsComplexTypeChoice implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private boolean _include;

    /**
     * keeps track of state for field: _include
     */
    private boolean _has_include;

    private nl.ixvodex.fews.castor.types.OperatorType _operator;


      //----------------/
     //- Constructors -/
    //----------------/

    public SelectionTagsComplexTypeChoice() {
        super();
    } //-- nl.ixvodex.fews.castor.SelectionTagsComplexTypeChoice()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Returns the value of field 'include'.
     * 
     * @return the value of field 'Include'.
     */
    public boolean getInclude(
    ) {
        return this._include;
    }

    /**
     * Returns the value of field 'operator'.
     * 
     * @return the value of field 'Operator'.
     */
    public nl.ixvodex.fews.castor.types.OperatorType getOperator(
    ) {
        return this._operator;
    }

    /**
     * Method hasInclude.
     * 
     * @return true if at least one Include has been added
     */
    public boolean hasInclude(
    ) {
        return this._has_include;
    }

    /**
     * Sets the value of field 'include'.
     * 
     * @param include the value of field 'include'.
     */
    public void setInclude(
            final boolean include) {
        this._include = include;
        this._has_include = true;
    }

    /**
     * Sets the value of field 'operator'.
     * 
     * @param operator the value of field 'operator'.
     */
    public void setOperator(
            final nl.ixvodex.fews.castor.types.OperatorType operator) {
        this._operator = operator;
    }

}
