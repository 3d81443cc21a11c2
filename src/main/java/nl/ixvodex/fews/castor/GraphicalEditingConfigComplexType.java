/*
 * Bean for graphical editing settings. It holds two nested settings objects and one primitive
 * boolean option. Because a primitive cannot be null, a companion flag records whether the boolean
 * was ever given. setInterpolateBetweenTwoClickedValues raises the flag,
 * deleteInterpolateBetweenTwoClickedValues lowers it, and hasInterpolateBetweenTwoClickedValues
 * reports it.
 */
package nl.ixvodex.fews.castor;

/**
 * Class GraphicalEditingConfigComplexType.
 * 
 * Bound through GraphicalEditingConfigComplexTypeDescriptor; fields and XML names follow the descriptor.
 */
public class GraphicalEditingConfigComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    /**
     * Field _adjustShapeByDragging.
     */
    private AdjustShapeByDraggingComplexType _adjustShapeByDragging;

    /**
     * Field _verticallyMoveTimeSeries.
     */
    private VerticallyMoveTimeSeriesComplexType _verticallyMoveTimeSeries;

    /**
     * Field _interpolateBetweenTwoClickedValues.
     */
    private boolean _interpolateBetweenTwoClickedValues;

    /**
     * keeps track of state for field: _interpolateBetweenTwoClickedValues
     */
    private boolean _has_interpolateBetweenTwoClickedValues;


      //----------------/
     //- Constructors -/
    //----------------/

    public GraphicalEditingConfigComplexType() {
        // After construction the boolean and its flag are both false, so
        // hasInterpolateBetweenTwoClickedValues() returns false until the setter runs.
        super();
    }


      //-----------/
     //- Methods -/
    //-----------/

    public void deleteInterpolateBetweenTwoClickedValues() {
        // Only the flag is cleared; the stored value stays. For example, after
        // setInterpolateBetweenTwoClickedValues(true) then this call, has returns false but get
        // still returns true.
        this._has_interpolateBetweenTwoClickedValues= false;
    }

    public AdjustShapeByDraggingComplexType getAdjustShapeByDragging() {
        return this._adjustShapeByDragging;
    }

    /**
     * Returns false both when the option was never set and when it was set to false. Call
     * hasInterpolateBetweenTwoClickedValues to tell these apart.
     */
    public boolean getInterpolateBetweenTwoClickedValues() {
        return this._interpolateBetweenTwoClickedValues;
    }

    public VerticallyMoveTimeSeriesComplexType getVerticallyMoveTimeSeries() {
        return this._verticallyMoveTimeSeries;
    }

    public boolean hasInterpolateBetweenTwoClickedValues() {
        return this._has_interpolateBetweenTwoClickedValues;
    }

    public void setAdjustShapeByDragging(final AdjustShapeByDraggingComplexType adjustShapeByDragging) {
        this._adjustShapeByDragging = adjustShapeByDragging;
    }

    public void setInterpolateBetweenTwoClickedValues(final boolean interpolateBetweenTwoClickedValues) {
        this._interpolateBetweenTwoClickedValues = interpolateBetweenTwoClickedValues;
        // Setting either true or false marks the option as present, so
        // setInterpolateBetweenTwoClickedValues(false) makes has return true.
        this._has_interpolateBetweenTwoClickedValues = true;
    }

    public void setVerticallyMoveTimeSeries(final VerticallyMoveTimeSeriesComplexType verticallyMoveTimeSeries) {
        this._verticallyMoveTimeSeries = verticallyMoveTimeSeries;
    }

}
