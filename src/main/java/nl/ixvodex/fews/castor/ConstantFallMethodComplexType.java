package nl.ixvodex.fews.castor;

/**
 * Class ConstantFallMethodComplexType.
 * 
 * Bound through ConstantFallMethodComplexTypeDescriptor; fields and XML names follow the descriptor.
 */
public class ConstantFallMethodComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    /**
     * Field _referenceFall.
     */
    private float _referenceFall;

    /**
     * keeps track of state for field: _referenceFall
     */
    private boolean _has_referenceFall;


      //----------------/
     //- Constructors -/
    //----------------/

    public ConstantFallMethodComplexType() {
        super();
    }


      //-----------/
     //- Methods -/
    //-----------/

    public float getReferenceFall() {
        return this._referenceFall;
    }

    public boolean hasReferenceFall() {
        return this._has_referenceFall;
    }

    public void setReferenceFall(final float referenceFall) {
        this._referenceFall = referenceFall;
        this._has_referenceFall = true;
    }

}
