package nl.ixvodex.fews.castor;

/**
 * Class WftrActivitiesComplexTypeChoice.
 */
public class WftrActivitiesComplexTypeChoice implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private nl.ixvodex.fews.castor.WftrActivitiesComplexTypeChoiceItem _wftrActivitiesComplexTypeChoiceItem;


      //----------------/
     //- Constructors -/
    //----------------/

    public WftrActivitiesComplexTypeChoice() {
        super();
    } //-- nl.ixvodex.fews.castor.WftrActivitiesComplexTypeChoice()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Returns the value of field 'wftrActivitiesComplexTypeChoiceItem'.
     * 
     * @return the value of field 'WftrActivitiesComplexTypeChoiceItem'.
     */
    public nl.ixvodex.fews.castor.WftrActivitiesComplexTypeChoiceItem getWftrActivitiesComplexTypeChoiceItem(
    ) {
        return this._wftrActivitiesComplexTypeChoiceItem;
    }

    /**
     * Sets the value of field 'wftrActivitiesComplexTypeChoiceItem'.
     * 
     * @param wftrActivitiesComplexTypeChoiceItem the value of field 'wftrActivitiesComplexTypeChoiceItem'.
     */
    public void setWftrActivitiesComplexTypeChoiceItem(
            final nl.ixvodex.fews.castor.WftrActivitiesComplexTypeChoiceItem wftrActivitiesComplexTypeChoiceItem) {
        this._wftrActivitiesComplexTypeChoiceItem = wftrActivitiesComplexTypeChoiceItem;
    }

}
