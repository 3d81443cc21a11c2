package nl.ixvodex.fews.castor;

/**
 * Class ReportRatingCurveTableFormatComplexType.
 */
public class ReportRatingCurveTableFormatComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private nl.ixvodex.fews.castor.ReportColumnComplexType _dischargeColumn;

    private java.lang.String _id;

    private nl.ixvodex.fews.castor.ReportColumnComplexType _stageColumn;

    private java.lang.String _tableStyle;


      //----------------/
     //- Constructors -/
    //----------------/

    public ReportRatingCurveTableFormatComplexType() {
        super();
    } //-- nl.ixvodex.fews.castor.ReportRatingCurveTableFormatComplexType()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Returns the value of field 'dischargeColumn'.
     * 
     * @return the value of field 'DischargeColumn'.
     */
    public nl.ixvodex.fews.castor.ReportColumnComplexType getDischargeColumn(
    ) {
        return this._dischargeColumn;
    }

    /**
     * Returns the value of field 'id'.
     * 
     * @return the value of field 'Id'.
     */
    public java.lang.String getId(
    ) {
        return this._id;
    }

    /**
     * Returns the value of field 'stageColumn'.
     * 
     * @return the value of field 'StageColumn'.
     */
    public nl.ixvodex.fews.castor.ReportColumnComplexType getStageColumn(
    ) {
        return this._stageColumn;
    }

    /**
     * Returns the value of field 'tableStyle'.
     * 
     * @return the value of field 'TableStyle'.
     */
    public java.lang.String getTableStyle(
    ) {
        return this._tableStyle;
    }

    /**
     * Sets the value of field 'dischargeColumn'.
     * 
     * @param dischargeColumn the value of field 'dischargeColumn'.
     */
    public void setDischargeColumn(
            final nl.ixvodex.fews.castor.ReportColumnComplexType dischargeColumn) {
        this._dischargeColumn = dischargeColumn;
    }

    /**
     * Sets the value of field 'id'.
     * 
     * @param id the value of field 'id'.
     */
    public void setId(
            final java.lang.String id) {
        this._id = id;
    }

    /**
     * Sets the value of field 'stageColumn'.
     * 
     * @param stageColumn the value of field 'stageColumn'.
     */
    public void setStageColumn(
            final nl.ixvodex.fews.castor.ReportColumnComplexType stageColumn) {
        this._stageColumn = stageColumn;
    }

    /**
     * Sets the value of field 'tableStyle'.
     * 
     * @param tableStyle the value of field 'tableStyle'.
     */
    public void setTableStyle(
            final java.lang.String tableStyle) {
        this._tableStyle = tableStyle;
    }

}
