/*
 * Plain serializable bean holding two strings, an id and a format id, plus one ensemble-table
 * time-series object. Each getter returns whatever its matching setter last stored, or null until
 * that setter is called; nothing is validated or defaulted here.
 */
package nl.ixvodex.fews.castor;

/**
 * Class ReportEnsembleThresholdsTableInstanceComplexType.
 * 
 * Bound through ReportEnsembleThresholdsTableInstanceComplexTypeDescriptor; fields and XML names follow the descriptor.
 */
public class ReportEnsembleThresholdsTableInstanceComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    /**
     * Field _id.
     */
    private java.lang.String _id;

    /**
     * Field _formatId.
     */
    private java.lang.String _formatId;

    /**
     * Field _timeSeries.
     */
    private EnsembleTableTimeSeriesComplexType _timeSeries;


      //----------------/
     //- Constructors -/
    //----------------/

    public ReportEnsembleThresholdsTableInstanceComplexType() {
        super();
    }


      //-----------/
     //- Methods -/
    //-----------/

    public java.lang.String getFormatId() {
        return this._formatId;
    }

    public java.lang.String getId() {
        return this._id;
    }

    public EnsembleTableTimeSeriesComplexType getTimeSeries() {
        return this._timeSeries;
    }

    public void setFormatId(final java.lang.String formatId) {
        this._formatId = formatId;
    }

    public void setId(final java.lang.String id) {
        this._id = id;
    }

    /**
     * Keeps the reference passed in, not a copy, so later changes to that object show through
     * getTimeSeries; passing null clears the field.
     */
    public void setTimeSeries(final EnsembleTableTimeSeriesComplexType timeSeries) {
        this._timeSeries = timeSeries;
    }

}
