package nl.ixvodex.fews.castor;

/**
 * Class TaskRunDialogSimpleTaskComplexType.
 * 
 * Bound through TaskRunDialogSimpleTaskComplexTypeDescriptor; fields and XML names follow the descriptor.
 */
public class TaskRunDialogSimpleTaskComplexType extends TaskRunDialogTaskComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    /**
     * Field _relativePeriod.
     */
    private RelativePeriodComplexType _relativePeriod;


      //----------------/
     //- Constructors -/
    //----------------/

    public TaskRunDialogSimpleTaskComplexType() {
        super();
    }


      //-----------/
     //- Methods -/
    //-----------/

    public RelativePeriodComplexType getRelativePeriod() {
        return this._relativePeriod;
    }

    public void setRelativePeriod(final RelativePeriodComplexType relativePeriod) {
        this._relativePeriod = relativePeriod;
    }

}
