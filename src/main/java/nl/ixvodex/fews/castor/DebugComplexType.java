package nl.ixvodex.fews.castor;

/**
 * Class DebugComplexType.
 */
public class DebugComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private int _level;

    /**
     * keeps track of state for field: _level
     */
    private boolean _hasLevel;

    private java.lang.String _file;


      //----------------/
     //- Constructors -/
    //----------------/

    public DebugComplexType() {
        super();
    } //-- nl.ixvodex.fews.castor.DebugComplexType()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     */
    public void deleteLevel(
    ) {
        this._hasLevel= false;
    }

    /**
     * Returns the value of field 'file'.
     * 
     * @return the value of field 'File'.
     */
    public java.lang.String getFile(
    ) {
        return this._file;
    }

    /**
     * Returns the value of field 'level'.
     * 
     * @return the value of field 'Level'.
     */
    public int getLevel(
    ) {
        return this._level;
    }

    /**
     * Method hasLevel.
     * 
     * @return true if at least one Level has been added
     */
    public boolean hasLevel(
    ) {
        return this._hasLevel;
    }

    /**
     * Sets the value of field 'file'.
     * 
     * @param file the value of field 'file'.
     */
    public void setFile(
            final java.lang.String file) {
        this._file = file;
    }

    /**
     * Sets the value of field 'level'.
     * 
     * @param level the value of field 'level'.
     */
    public void setLevel(
            final int level) {
        this._level = level;
        this._hasLevel = true;
    }

}
