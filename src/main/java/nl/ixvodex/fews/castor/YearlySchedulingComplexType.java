package nl.ixvodex.fews.castor;

/**
 * Class YearlySchedulingComplexType.
 */
public class YearlySchedulingComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private java.lang.String _daysOfYear;


      //----------------/
     //- Constructors -/
    //----------------/

    public YearlySchedulingComplexType() {
        super();
    } //-- nl.ixvodex.fews.castor.YearlySchedulingComplexType()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Returns the value of field 'daysOfYear'.
     * 
     * @return the value of field 'DaysOfYear'.
     */
    public java.lang.String getDaysOfYear(
    ) {
        return this._daysOfYear;
    }

    /**
     * Sets the value of field 'daysOfYear'.
     * 
     * @param daysOfYear the value of field 'daysOfYear'.
     */
    public void setDaysOfYear(
            final java.lang.String daysOfYear) {
        this._daysOfYear = daysOfYear;
    }

}
