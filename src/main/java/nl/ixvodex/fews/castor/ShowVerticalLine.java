package nl.ixvodex.fews.castor;

/**
 * Class ShowVerticalLine.
 */
public class ShowVerticalLine implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private java.lang.String _parameterId;


      //----------------/
     //- Constructors -/
    //----------------/

    public ShowVerticalLine() {
        super();
    } //-- nl.ixvodex.fews.castor.ShowVerticalLine()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Returns the value of field 'parameterId'.
     * 
     * @return the value of field 'ParameterId'.
     */
    public java.lang.String getParameterId(
    ) {
        return this._parameterId;
    }

    /**
     * Sets the value of field 'parameterId'.
     * 
     * @param parameterId the value of field 'parameterId'.
     */
    public void setParameterId(
            final java.lang.String parameterId) {
        this._parameterId = parameterId;
    }

}
