package nl.ixvodex.fews.castor;

/**
 * Class FileNameDateTimeFilterComplexType.
 */
public class FileNameDateTimeFilterComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private java.lang.String _timeStep;

    private java.lang.String _dateTimePattern;

    private int _preFixLength;

    private int _postFixLength;

    private int _subFolderLevel;


      //----------------/
     //- Constructors -/
    //----------------/

    public FileNameDateTimeFilterComplexType() {
        super();
    } //-- nl.ixvodex.fews.castor.FileNameDateTimeFilterComplexType()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Returns the value of field 'dateTimePattern'.
     * 
     * @return the value of field 'DateTimePattern'.
     */
    public java.lang.String getDateTimePattern(
    ) {
        return this._dateTimePattern;
    }

    /**
     * Returns the value of field 'postFixLength'.
     * 
     * @return the value of field 'PostFixLength'.
     */
    public int getPostFixLength(
    ) {
        return this._postFixLength;
    }

    /**
     * Returns the value of field 'preFixLength'.
     * 
     * @return the value of field 'PreFixLength'.
     */
    public int getPreFixLength(
    ) {
        return this._preFixLength;
    }

    /**
     * Returns the value of field 'subFolderLevel'.
     * 
     * @return the value of field 'SubFolderLevel'.
     */
    public int getSubFolderLevel(
    ) {
        return this._subFolderLevel;
    }

    /**
     * Returns the value of field 'timeStep'.
     * 
     * @return the value of field 'TimeStep'.
     */
    public java.lang.String getTimeStep(
    ) {
        return this._timeStep;
    }

}
