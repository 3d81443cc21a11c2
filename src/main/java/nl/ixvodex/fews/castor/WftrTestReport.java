package nl.ixvodex.fews.castor;

/**
 * Class WftrTestReport.
 * 
 * Named by the castor package and its callers; members are the ones they call.
 */
public class WftrTestReport implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    /**
     * Field _dir.
     */
    private java.lang.String _dir;

    /**
     * Field _reportType.
     */
    private java.lang.Object _reportType;


      //----------------/
     //- Constructors -/
    //----------------/

    public WftrTestReport() {
        super();
    }


      //-----------/
     //- Methods -/
    //-----------/

    public java.lang.String getDir() {
        return this._dir;
    }

    public java.lang.Object getReportType() {
        return this._reportType;
    }

}
