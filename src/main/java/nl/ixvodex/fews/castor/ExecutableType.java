/*
 * Carries the settings of an executable: application path, region, an operation mode with its
 * caption, a hidden flag for that mode, and an arguments object. Every field except the hidden
 * flag is a plain reference read and written through its accessor. The hidden flag is a primitive
 * boolean, so it is paired with a presence flag. That lets a caller tell an explicit false apart
 * from a value that was never set. The setter raises the presence flag and the delete method
 * lowers it.
 */
package nl.ixvodex.fews.castor;

/**
 * Class ExecutableType.
 * 
 * Bound through ExecutableTypeDescriptor; fields and XML names follow the descriptor.
 */
public class ExecutableType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    /**
     * Field _appPath.
     */
    private java.lang.String _appPath;

    /**
     * Field _region.
     */
    private java.lang.String _region;

    /**
     * Field _operationMode.
     */
    private nl.ixvodex.fews.castor.types.OperationModeEnumType _operationMode;

    /**
     * Field _operationModeCaption.
     */
    private java.lang.String _operationModeCaption;

    /**
     * Field _operationModeHidden.
     */
    private boolean _operationModeHidden;

    /**
     * keeps track of state for field: _operationModeHidden
     */
    private boolean _has_operationModeHidden;

    /**
     * Field _arguments.
     */
    private ArgumentsComplexType _arguments;


      //----------------/
     //- Constructors -/
    //----------------/

    public ExecutableType() {
        super();
    }


      //-----------/
     //- Methods -/
    //-----------/

    public void deleteOperationModeHidden() {
        // Only the presence flag is cleared; the stored boolean is kept. After
        // setOperationModeHidden(true) and then this call, hasOperationModeHidden() returns false
        // while getOperationModeHidden() still returns true.
        this._has_operationModeHidden= false;
    }

    public java.lang.String getAppPath() {
        return this._appPath;
    }

    public ArgumentsComplexType getArguments() {
        return this._arguments;
    }

    public nl.ixvodex.fews.castor.types.OperationModeEnumType getOperationMode() {
        return this._operationMode;
    }

    public java.lang.String getOperationModeCaption() {
        return this._operationModeCaption;
    }

    /**
     * Returns the stored boolean whether or not it was ever set. Before any setter call it is the
     * default false, so call hasOperationModeHidden() to learn whether the value was really given.
     */
    public boolean getOperationModeHidden() {
        return this._operationModeHidden;
    }

    public java.lang.String getRegion() {
        return this._region;
    }

    public boolean hasOperationModeHidden() {
        return this._has_operationModeHidden;
    }

    public void setAppPath(final java.lang.String appPath) {
        this._appPath = appPath;
    }

    public void setArguments(final ArgumentsComplexType arguments) {
        this._arguments = arguments;
    }

    public void setOperationMode(final nl.ixvodex.fews.castor.types.OperationModeEnumType operationMode) {
        this._operationMode = operationMode;
    }

    public void setOperationModeCaption(final java.lang.String operationModeCaption) {
        this._operationModeCaption = operationModeCaption;
    }

    public void setOperationModeHidden(final boolean operationModeHidden) {
        this._operationModeHidden = operationModeHidden;
        // Raised even when the value passed is false; this is what lets hasOperationModeHidden()
        // separate an explicit false from the default.
        this._has_operationModeHidden = true;
    }

    public void setRegion(final java.lang.String region) {
        this._region = region;
    }

}
