package nl.ixvodex.fews.castor;

/**
 * Class TransitionRuleComplexTypeChoice.
 */
public class TransitionRuleComplexTypeChoice implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private java.lang.String _criticalConditionName;


      //----------------/
     //- Constructors -/
    //----------------/

    public TransitionRuleComplexTypeChoice() {
        super();
    } //-- nl.ixvodex.fews.castor.TransitionRuleComplexTypeChoice()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Returns the value of field 'criticalConditionName'.
     * 
     * @return the value of field 'CriticalConditionName'.
     */
    public java.lang.String getCriticalConditionName(
    ) {
        return this._criticalConditionName;
    }

    /**
     * Sets the value of field 'criticalConditionName'.
     * 
     * @param criticalConditionName the value of field 'criticalConditionName'.
     */
    public void setCriticalConditionName(
            final java.lang.String criticalConditionName) {
        this._criticalConditionName = criticalConditionName;
    }

}
