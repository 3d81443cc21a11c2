package nl.ixvodex.fews.castor;

/**
 * Class Target.
 * 
 * Named by the castor package and its callers; members are the ones they call.
 */
public class Target implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    /**
     * Field _content.
     */
    private float _content;

    /**
     * Field _limitDown.
     */
    private float _limitDown;

    /**
     * keeps track of state for field: _limitDown
     */
    private boolean _has_limitDown;

    /**
     * Field _limitUp.
     */
    private float _limitUp;

    /**
     * keeps track of state for field: _limitUp
     */
    private boolean _has_limitUp;


      //----------------/
     //- Constructors -/
    //----------------/

    public Target() {
        super();
    }


      //-----------/
     //- Methods -/
    //-----------/

    public float getContent() {
        return this._content;
    }

    public float getLimitDown() {
        return this._limitDown;
    }

    public float getLimitUp() {
        return this._limitUp;
    }

    public boolean hasLimitDown() {
        return this._has_limitDown;
    }

    public boolean hasLimitUp() {
        return this._has_limitUp;
    }

    public void setContent(final float content) {
        this._content = content;
    }

    public void setLimitDown(final float limitDown) {
        this._limitDown = limitDown;
        this._has_limitDown = true;
    }

    public void setLimitUp(final float limitUp) {
        this._limitUp = limitUp;
        this._has_limitUp = true;
    }

}
