package nl.ixvodex.fews.castor;

/**
 * Class TimeSeriesModifierComplexTypeChoice.
 * 
 * Named by the castor package and its callers; members are the ones they call.
 */
public class TimeSeriesModifierComplexTypeChoice implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    /**
     * Field _editInPlots.
     */
    private boolean _editInPlots;

    /**
     * Field _graphicalEditing.
     */
    private boolean _graphicalEditing;


      //----------------/
     //- Constructors -/
    //----------------/

    public TimeSeriesModifierComplexTypeChoice() {
        super();
    }


      //-----------/
     //- Methods -/
    //-----------/

    public boolean getEditInPlots() {
        return this._editInPlots;
    }

    public boolean getGraphicalEditing() {
        return this._graphicalEditing;
    }

    public void setEditInPlots(final boolean editInPlots) {
        this._editInPlots = editInPlots;
    }

    public void setGraphicalEditing(final boolean graphicalEditing) {
        this._graphicalEditing = graphicalEditing;
    }

}
