package nl.ixvodex.fews.castor;

/**
 * Class ClassBreaksGroupSequence.
 */
public class ClassBreaksGroupSequence implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private java.lang.String _belowRangeColor;

    private double _belowRangeOpaquenessPercentage;

    /**
     * keeps track of state for field: _belowRangeOpaquenessPercentage
     */
    private boolean _hasBelowRangeOpaquenessPercentage;


      //----------------/
     //- Constructors -/
    //----------------/

    public ClassBreaksGroupSequence() {
        super();
    } //-- nl.ixvodex.fews.castor.ClassBreaksGroupSequence()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Returns the value of field 'belowRangeColor'.
     * 
     * @return the value of field 'BelowRangeColor'.
     */
    public java.lang.String getBelowRangeColor(
    ) {
        return this._belowRangeColor;
    }

    /**
     * Returns the value of field 'belowRangeOpaquenessPercentage'.
     * 
     * @return the value of field 'BelowRangeOpaquenessPercentage'.
     */
    public double getBelowRangeOpaquenessPercentage(
    ) {
        return this._belowRangeOpaquenessPercentage;
    }

    /**
     * Method hasBelowRangeOpaquenessPercentage.
     * 
     * @return true if at least one BelowRangeOpaquenessPercentage has been added
     */
    public boolean hasBelowRangeOpaquenessPercentage(
    ) {
        return this._hasBelowRangeOpaquenessPercentage;
    }

}
