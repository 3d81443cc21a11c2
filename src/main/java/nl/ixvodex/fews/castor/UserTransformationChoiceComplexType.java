/*
 * Holds one UserPeriodicComplexType reference and one UserSimpleComplexType reference behind plain
 * getters and setters; both are null until set.
 */
package nl.ixvodex.fews.castor;

/**
 * Class UserTransformationChoiceComplexType.
 * 
 * Bound through UserTransformationChoiceComplexTypeDescriptor; fields and XML names follow the descriptor.
 */
public class UserTransformationChoiceComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    /**
     * Field _periodic.
     */
    private UserPeriodicComplexType _periodic;

    /**
     * Field _simple.
     */
    private UserSimpleComplexType _simple;


      //----------------/
     //- Constructors -/
    //----------------/

    public UserTransformationChoiceComplexType() {
        super();
    }


      //-----------/
     //- Methods -/
    //-----------/

    public UserPeriodicComplexType getPeriodic() {
        return this._periodic;
    }

    public UserSimpleComplexType getSimple() {
        return this._simple;
    }

    /**
     * Setting periodic leaves simple untouched, and the reverse is also true, so both, one or
     * neither may be non-null. Readers have to check each getter for null.
     */
    public void setPeriodic(final UserPeriodicComplexType periodic) {
        this._periodic = periodic;
    }

    public void setSimple(final UserSimpleComplexType simple) {
        this._simple = simple;
    }

}
