/*
 * Wraps exactly one item, which holds line elements and a time series set, so that a display-group
 * parent can keep an ordered list of these wrappers. The matching descriptor maps the single field
 * to a nested element through this getter and setter, and the parent's list handler builds each
 * wrapper through the public no-argument constructor.
 */
package nl.ixvodex.fews.castor;

/**
 * Class AdditionalDisplayGroupsTimeSeriesComplexTypeSequence.
 */
public class AdditionalDisplayGroupsTimeSeriesComplexTypeSequence implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private nl.ixvodex.fews.castor.AdditionalDisplayGroupsTimeSeriesComplexTypeSequenceItem _additionalDisplayGroupsTimeSeriesComplexTypeSequenceItem;


      //----------------/
     //- Constructors -/
    //----------------/

    public AdditionalDisplayGroupsTimeSeriesComplexTypeSequence() {
        // The item field stays null here until the setter runs.
        super();
    } //-- nl.ixvodex.fews.castor.AdditionalDisplayGroupsTimeSeriesComplexTypeSequence()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Returns the value of field 'additionalDisplayGroupsTimeSeriesComplexTypeSequenceItem'.
     * 
     * @return the value of field 'AdditionalDisplayGroupsTimeSeriesComplexTypeSequenceItem'.
     */
    public nl.ixvodex.fews.castor.AdditionalDisplayGroupsTimeSeriesComplexTypeSequenceItem getAdditionalDisplayGroupsTimeSeriesComplexTypeSequenceItem(
    ) {
        // Returns null when no item has been set.
        return this._additionalDisplayGroupsTimeSeriesComplexTypeSequenceItem;
    }

    /**
     * Sets the value of field 'additionalDisplayGroupsTimeSeriesComplexTypeSequenceItem'.
     * 
     * @param additionalDisplayGroupsTimeSeriesComplexTypeSequenceItem the value of field 'additionalDisplayGroupsTimeSeriesComplexTypeSequenceItem'.
     */
    public void setAdditionalDisplayGroupsTimeSeriesComplexTypeSequenceItem(
            final nl.ixvodex.fews.castor.AdditionalDisplayGroupsTimeSeriesComplexTypeSequenceItem additionalDisplayGroupsTimeSeriesComplexTypeSequenceItem) {
        // No null check: a later call replaces any earlier item, and passing null clears it.
        this._additionalDisplayGroupsTimeSeriesComplexTypeSequenceItem = additionalDisplayGroupsTimeSeriesComplexTypeSequenceItem;
    }

}
