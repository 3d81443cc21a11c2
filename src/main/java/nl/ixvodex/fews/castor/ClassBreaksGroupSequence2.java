package nl.ixvodex.fews.castor;

/**
 * Class ClassBreaksGroupSequence2.
 */
public class ClassBreaksGroupSequence2 implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private java.lang.String _aboveRangeColor;

    private double _aboveRangeOpaquenessPercentage;

    /**
     * keeps track of state for field: _aboveRangeOpaquenessPercentage
     */
    private boolean _hasAboveRangeOpaquenessPercentage;


      //----------------/
     //- Constructors -/
    //----------------/

    public ClassBreaksGroupSequence2() {
        super();
    } //-- nl.ixvodex.fews.castor.ClassBreaksGroupSequence2()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Returns the value of field 'aboveRangeColor'.
     * 
     * @return the value of field 'AboveRangeColor'.
     */
    public java.lang.String getAboveRangeColor(
    ) {
        return this._aboveRangeColor;
    }

    /**
     * Returns the value of field 'aboveRangeOpaquenessPercentage'.
     * 
     * @return the value of field 'AboveRangeOpaquenessPercentage'.
     */
    public double getAboveRangeOpaquenessPercentage(
    ) {
        return this._aboveRangeOpaquenessPercentage;
    }

    /**
     * Method hasAboveRangeOpaquenessPercentage.
     * 
     * @return true if at least one AboveRangeOpaquenessPercentage has been added
     */
    public boolean hasAboveRangeOpaquenessPercentage(
    ) {
        return this._hasAboveRangeOpaquenessPercentage;
    }

}
