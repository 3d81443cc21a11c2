package nl.ixvodex.fews.castor;

/**
 * Class CopyModifierComplexType.
 */
public class CopyModifierComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private java.util.ArrayList _timeSeriesModifiersPatternList;


      //----------------/
     //- Constructors -/
    //----------------/

    public CopyModifierComplexType() {
        super();
        this._timeSeriesModifiersPatternList = new java.util.ArrayList();
    } //-- nl.ixvodex.fews.castor.CopyModifierComplexType()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Method addTimeSeriesModifiersPattern.
     * 
     * @param vTimeSeriesModifiersPattern
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void addTimeSeriesModifiersPattern(
            final nl.ixvodex.fews.castor.CopyModifiersPatternComplexType vTimeSeriesModifiersPattern)
    throws java.lang.IndexOutOfBoundsException {
        this._timeSeriesModifiersPatternList.add(vTimeSeriesModifiersPattern);
    }

    /**
     * Method getTimeSeriesModifiersPattern.Returns the contents of the collection in
     * an Array.
     * 
     * @return this collection as an Array
     */
    public nl.ixvodex.fews.castor.CopyModifiersPatternComplexType[] getTimeSeriesModifiersPattern(
    ) {
        nl.ixvodex.fews.castor.CopyModifiersPatternComplexType[] array = new nl.ixvodex.fews.castor.CopyModifiersPatternComplexType[0];
        return (nl.ixvodex.fews.castor.CopyModifiersPatternComplexType[]) this._timeSeriesModifiersPatternList.toArray(array);
    }

}
