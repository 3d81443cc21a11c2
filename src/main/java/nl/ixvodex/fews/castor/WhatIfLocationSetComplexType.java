package nl.ixvodex.fews.castor;

/**
 * Class WhatIfLocationSetComplexType.
 */
public class WhatIfLocationSetComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private java.lang.String _geoDatum;

    private java.util.List<nl.ixvodex.fews.castor.WhatIfLocationComplexType> _locationList = new java.util.ArrayList<nl.ixvodex.fews.castor.WhatIfLocationComplexType>();

    private java.lang.String _whatIfLocationSetId;


      //----------------/
     //- Constructors -/
    //----------------/

    public WhatIfLocationSetComplexType() {
        super();
    } //-- nl.ixvodex.fews.castor.WhatIfLocationSetComplexType()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Returns the value of field 'geoDatum'.
     * 
     * @return the value of field 'GeoDatum'.
     */
    public java.lang.String getGeoDatum(
    ) {
        return this._geoDatum;
    }

    /**
     * Returns the value of field 'location'.
     * 
     * @return the value of field 'Location'.
     */
    public nl.ixvodex.fews.castor.WhatIfLocationComplexType[] getLocation(
    ) {
        nl.ixvodex.fews.castor.WhatIfLocationComplexType[] array = new nl.ixvodex.fews.castor.WhatIfLocationComplexType[0];
        return this._locationList.toArray(array);
    }

    public void addLocation(
            final nl.ixvodex.fews.castor.WhatIfLocationComplexType vLocation) {
        this._locationList.add(vLocation);
    }

    /**
     * Returns the value of field 'whatIfLocationSetId'.
     * 
     * @return the value of field 'WhatIfLocationSetId'.
     */
    public java.lang.String getWhatIfLocationSetId(
    ) {
        return this._whatIfLocationSetId;
    }

    /**
     * Sets the value of field 'geoDatum'.
     * 
     * @param geoDatum the value of field 'geoDatum'.
     */
    public void setGeoDatum(
            final java.lang.String geoDatum) {
        this._geoDatum = geoDatum;
    }

    /**
     * Sets the value of field 'location'.
     * 
     * @param location the value of field 'location'.
     */
    public void setLocation(
            final nl.ixvodex.fews.castor.WhatIfLocationComplexType[] vLocationArray) {
        this._locationList.clear();
        for (int i = 0; i < vLocationArray.length; i++) {
            this._locationList.add(vLocationArray[i]);
        }
    }

    /**
     * Sets the value of field 'whatIfLocationSetId'.
     * 
     * @param whatIfLocationSetId the value of field 'whatIfLocationSetId'.
     */
    public void setWhatIfLocationSetId(
            final java.lang.String whatIfLocationSetId) {
        this._whatIfLocationSetId = whatIfLocationSetId;
    }

}
