package nl.ixvodex.fews.castor;

/**
 * Class MergeCopyComplexType.
 */
public class MergeCopyComplexType extends nl.ixvodex.fews.castor.FunctionBaseComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private boolean _skipComments;

    private boolean _skipFlagSources;

    private boolean _skipFlags;

    private boolean _skipFlagsSourceColumns;

    private boolean _skipProperties;


      //----------------/
     //- Constructors -/
    //----------------/

    public MergeCopyComplexType() {
        super();
    } //-- nl.ixvodex.fews.castor.MergeCopyComplexType()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Returns the value of field 'skipComments'.
     * 
     * @return the value of field 'SkipComments'.
     */
    public boolean getSkipComments(
    ) {
        return this._skipComments;
    }

    /**
     * Returns the value of field 'skipFlagSources'.
     * 
     * @return the value of field 'SkipFlagSources'.
     */
    public boolean getSkipFlagSources(
    ) {
        return this._skipFlagSources;
    }

    /**
     * Returns the value of field 'skipFlags'.
     * 
     * @return the value of field 'SkipFlags'.
     */
    public boolean getSkipFlags(
    ) {
        return this._skipFlags;
    }

    /**
     * Returns the value of field 'skipFlagsSourceColumns'.
     * 
     * @return the value of field 'SkipFlagsSourceColumns'.
     */
    public boolean getSkipFlagsSourceColumns(
    ) {
        return this._skipFlagsSourceColumns;
    }

    /**
     * Returns the value of field 'skipProperties'.
     * 
     * @return the value of field 'SkipProperties'.
     */
    public boolean getSkipProperties(
    ) {
        return this._skipProperties;
    }

    /**
     * Sets the value of field 'skipComments'.
     * 
     * @param skipComments the value of field 'skipComments'.
     */
    public void setSkipComments(
            final boolean skipComments) {
        this._skipComments = skipComments;
    }

    /**
     * Sets the value of field 'skipFlagSources'.
     * 
     * @param skipFlagSources the value of field 'skipFlagSources'.
     */
    public void setSkipFlagSources(
            final boolean skipFlagSources) {
        this._skipFlagSources = skipFlagSources;
    }

    /**
     * Sets the value of field 'skipFlags'.
     * 
     * @param skipFlags the value of field 'skipFlags'.
     */
    public void setSkipFlags(
            final boolean skipFlags) {
        this._skipFlags = skipFlags;
    }

    /**
     * Sets the value of field 'skipFlagsSourceColumns'.
     * 
     * @param skipFlagsSourceColumns the value of field 'skipFlagsSourceColumns'.
     */
    public void setSkipFlagsSourceColumns(
            final boolean skipFlagsSourceColumns) {
        this._skipFlagsSourceColumns = skipFlagsSourceColumns;
    }

    /**
     * Sets the value of field 'skipProperties'.
     * 
     * @param skipProperties the value of field 'skipProperties'.
     */
    public void setSkipProperties(
            final boolean skipProperties) {
        this._skipProperties = skipProperties;
    }

}
