package nl.ixvodex.fews.castor;

/**
 * Class LookUpSetComplexTypeChoice.
 */
public class LookUpSetComplexTypeChoice implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    /**
     * Field _simpleTableLookup.
     */
    private nl.ixvodex.fews.castor.TableLookUpComplexType _simpleTableLookup;

    /**
     * Field _multiDimensionalTableLookup.
     */
    private nl.ixvodex.fews.castor.MultiDimensionalTableLookUpComplexType _multiDimensionalTableLookup;

    /**
     * Field _criticalConditionLookup.
     */
    private nl.ixvodex.fews.castor.CriticalConditionLookUpComplexType _criticalConditionLookup;


      //----------------/
     //- Constructors -/
    //----------------/

    public LookUpSetComplexTypeChoice() {
        super();
    } //-- nl.ixvodex.fews.castor.LookUpSetComplexTypeChoice()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Returns the value of field 'criticalConditionLookup'.
     * 
     * @return the value of field 'CriticalConditionLookup'.
     */
    public nl.ixvodex.fews.castor.CriticalConditionLookUpComplexType getCriticalConditionLookup() {
        return this._criticalConditionLookup;
    }

    /**
     * Returns the value of field 'multiDimensionalTableLookup'.
     * 
     * @return the value of field 'MultiDimensionalTableLookup'.
     */
    public nl.ixvodex.fews.castor.MultiDimensionalTableLookUpComplexType getMultiDimensionalTableLookup() {
        return this._multiDimensionalTableLookup;
    }

    /**
     * Returns the value of field 'simpleTableLookup'.
     * 
     * @return the value of field 'SimpleTableLookup'.
     */
    public nl.ixvodex.fews.castor.TableLookUpComplexType getSimpleTableLookup() {
        return this._simpleTableLookup;
    }

    /**
     * Sets the value of field 'criticalConditionLookup'.
     * 
     * @param criticalConditionLookup the value of field 'criticalConditionLookup'.
     */
    public void setCriticalConditionLookup(final nl.ixvodex.fews.castor.CriticalConditionLookUpComplexType criticalConditionLookup) {
        this._criticalConditionLookup = criticalConditionLookup;
    }

    /**
     * Sets the value of field 'multiDimensionalTableLookup'.
     * 
     * @param multiDimensionalTableLookup the value of field 'multiDimensionalTableLookup'.
     */
    public void setMultiDimensionalTableLookup(final nl.ixvodex.fews.castor.MultiDimensionalTableLookUpComplexType multiDimensionalTableLookup) {
        this._multiDimensionalTableLookup = multiDimensionalTableLookup;
    }

    /**
     * Sets the value of field 'simpleTableLookup'.
     * 
     * @param simpleTableLookup the value of field 'simpleTableLookup'.
     */
    public void setSimpleTableLookup(final nl.ixvodex.fews.castor.TableLookUpComplexType simpleTableLookup) {
        this._simpleTableLookup = simpleTableLookup;
    }


}
