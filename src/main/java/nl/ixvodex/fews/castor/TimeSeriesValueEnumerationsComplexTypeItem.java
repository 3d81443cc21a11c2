package nl.ixvodex.fews.castor;

/**
 * Class TimeSeriesValueEnumerationsComplexTypeItem.
 */
public class TimeSeriesValueEnumerationsComplexTypeItem implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private nl.ixvodex.fews.castor.TimeSeriesValueEnumerationComplexType _enumeration;


      //----------------/
     //- Constructors -/
    //----------------/

    public TimeSeriesValueEnumerationsComplexTypeItem() {
        super();
    } //-- nl.ixvodex.fews.castor.TimeSeriesValueEnumerationsComplexTypeItem()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Returns the value of field 'enumeration'.
     * 
     * @return the value of field 'Enumeration'.
     */
    public nl.ixvodex.fews.castor.TimeSeriesValueEnumerationComplexType getEnumeration(
    ) {
        return this._enumeration;
    }

    /**
     * Sets the value of field 'enumeration'.
     * 
     * @param enumeration the value of field 'enumeration'.
     */
    public void setEnumeration(
            final nl.ixvodex.fews.castor.TimeSeriesValueEnumerationComplexType enumeration) {
        this._enumeration = enumeration;
    }

}
