package nl.ixvodex.fews.castor;

/**
 * Class TriggerOptionsComplexType.
 */
public class TriggerOptionsComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private nl.ixvodex.fews.castor.StepValueTriggerComplexType _stepValueTrigger;

    private nl.ixvodex.fews.castor.ValueTriggerComplexType _valueTrigger;


      //----------------/
     //- Constructors -/
    //----------------/

    public TriggerOptionsComplexType() {
        super();
    } //-- nl.ixvodex.fews.castor.TriggerOptionsComplexType()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Returns the value of field 'stepValueTrigger'.
     * 
     * @return the value of field 'StepValueTrigger'.
     */
    public nl.ixvodex.fews.castor.StepValueTriggerComplexType getStepValueTrigger(
    ) {
        return this._stepValueTrigger;
    }

    /**
     * Returns the value of field 'valueTrigger'.
     * 
     * @return the value of field 'ValueTrigger'.
     */
    public nl.ixvodex.fews.castor.ValueTriggerComplexType getValueTrigger(
    ) {
        return this._valueTrigger;
    }

    /**
     * Sets the value of field 'stepValueTrigger'.
     * 
     * @param stepValueTrigger the value of field 'stepValueTrigger'.
     */
    public void setStepValueTrigger(
            final nl.ixvodex.fews.castor.StepValueTriggerComplexType stepValueTrigger) {
        this._stepValueTrigger = stepValueTrigger;
    }

    /**
     * Sets the value of field 'valueTrigger'.
     * 
     * @param valueTrigger the value of field 'valueTrigger'.
     */
    public void setValueTrigger(
            final nl.ixvodex.fews.castor.ValueTriggerComplexType valueTrigger) {
        this._valueTrigger = valueTrigger;
    }

}
