/*
 * Holds two optional settings bound to XML by Castor: a time span and a boolean. A primitive
 * boolean can't be null, so a second flag records whether the boolean was ever set.
 * setWriteIntermediateState raises that flag and deleteWriteIntermediateState lowers it, without
 * touching the stored value.
 */
package nl.ixvodex.fews.castor;

/**
 * Class ExportStateActivityComplexTypeChoiceSequence.
 * 
 * Bound through ExportStateActivityComplexTypeChoiceSequenceDescriptor; fields and XML names follow the descriptor.
 */
public class ExportStateActivityComplexTypeChoiceSequence implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    /**
     * Field _writeIntermediateState.
     */
    private boolean _writeIntermediateState;

    /**
     * keeps track of state for field: _writeIntermediateState
     */
    private boolean _has_writeIntermediateState;

    /**
     * Field _minimumRunLength.
     */
    private TimeSpanComplexType _minimumRunLength;


      //----------------/
     //- Constructors -/
    //----------------/

    public ExportStateActivityComplexTypeChoiceSequence() {
        super();
    }


      //-----------/
     //- Methods -/
    //-----------/

    public void deleteWriteIntermediateState() {
        // Only the presence flag is cleared; getWriteIntermediateState still returns the last
        // value set, so callers should check hasWriteIntermediateState first.
        this._has_writeIntermediateState= false;
    }

    public TimeSpanComplexType getMinimumRunLength() {
        return this._minimumRunLength;
    }

    /**
     * Returns false until a value is set, because the field starts at the boolean default.
     */
    public boolean getWriteIntermediateState() {
        return this._writeIntermediateState;
    }

    public boolean hasWriteIntermediateState() {
        return this._has_writeIntermediateState;
    }

    public void setMinimumRunLength(final TimeSpanComplexType minimumRunLength) {
        this._minimumRunLength = minimumRunLength;
    }

    public void setWriteIntermediateState(final boolean writeIntermediateState) {
        this._writeIntermediateState = writeIntermediateState;
        this._has_writeIntermediateState = true;
    }

}
