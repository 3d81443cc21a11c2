package nl.ixvodex.fews.castor;

/**
 * Class WhatIfTemplateDoubleValueComplexType.
 * 
 * Bound through WhatIfTemplateDoubleValueComplexTypeDescriptor; fields and XML names follow the descriptor.
 */
public class WhatIfTemplateDoubleValueComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    /**
     * Field _id.
     */
    private java.lang.String _id;

    /**
     * Field _default.
     */
    private double _default;

    /**
     * keeps track of state for field: _default
     */
    private boolean _has_default;

    /**
     * Field _min.
     */
    private double _min;

    /**
     * keeps track of state for field: _min
     */
    private boolean _has_min;

    /**
     * Field _max.
     */
    private double _max;

    /**
     * keeps track of state for field: _max
     */
    private boolean _has_max;


      //----------------/
     //- Constructors -/
    //----------------/

    public WhatIfTemplateDoubleValueComplexType() {
        super();
    }


      //-----------/
     //- Methods -/
    //-----------/

    public void deleteDefault() {
        this._has_default= false;
    }

    public void deleteMax() {
        this._has_max= false;
    }

    public void deleteMin() {
        this._has_min= false;
    }

    public double getDefault() {
        return this._default;
    }

    public java.lang.String getId() {
        return this._id;
    }

    public double getMax() {
        return this._max;
    }

    public double getMin() {
        return this._min;
    }

    public boolean hasDefault() {
        return this._has_default;
    }

    public boolean hasMax() {
        return this._has_max;
    }

    public boolean hasMin() {
        return this._has_min;
    }

    public void setDefault(final double _default) {
        this._default = _default;
        this._has_default = true;
    }

    public void setId(final java.lang.String id) {
        this._id = id;
    }

    public void setMax(final double max) {
        this._max = max;
        this._has_max = true;
    }

    public void setMin(final double min) {
        this._min = min;
        this._has_min = true;
    }

}
