package nl.ixvodex.fews.castor;

/**
 * Class SystemTimePauseButtonComplexType.
 * 
 * Named by the castor package and its callers; members are the ones they call.
 */
public class SystemTimePauseButtonComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    /**
     * Field _paused.
     */
    private boolean _paused;

    /**
     * keeps track of state for field: _paused
     */
    private boolean _has_paused;

    /**
     * Field _visible.
     */
    private boolean _visible;

    /**
     * keeps track of state for field: _visible
     */
    private boolean _has_visible;


      //----------------/
     //- Constructors -/
    //----------------/

    public SystemTimePauseButtonComplexType() {
        super();
    }


      //-----------/
     //- Methods -/
    //-----------/

    public boolean getPaused() {
        return this._paused;
    }

    public boolean getVisible() {
        return this._visible;
    }

    public boolean hasPaused() {
        return this._has_paused;
    }

    public boolean hasVisible() {
        return this._has_visible;
    }

    public void setPaused(final boolean paused) {
        this._paused = paused;
        this._has_paused = true;
    }

    public void setVisible(final boolean visible) {
        this._visible = visible;
        this._has_visible = true;
    }

}
