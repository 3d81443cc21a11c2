/*
 * Holds the fields of one XML choice group: a primitive usedBySelectByMapItemTool flag and two
 * complex alternatives, which castor reads and writes through ShapeLayerElementsChoiceDescriptor.
 * A primitive boolean cannot be null, so a companion flag records whether the value was given at
 * all. setUsedBySelectByMapItemTool raises that flag and deleteUsedBySelectByMapItemTool lowers
 * it. Each setter assigns only its own field and leaves the others as they are.
 */
package nl.ixvodex.fews.castor;

/**
 * Class ShapeLayerElementsChoice.
 * 
 * Bound through ShapeLayerElementsChoiceDescriptor; fields and XML names follow the descriptor.
 */
public class ShapeLayerElementsChoice implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    /**
     * Field _usedBySelectByMapItemTool.
     */
    private boolean _usedBySelectByMapItemTool;

    /**
     * keeps track of state for field: _usedBySelectByMapItemTool
     */
    private boolean _has_usedBySelectByMapItemTool;

    /**
     * Field _selectByMapItemLocationRelation.
     */
    private SelectByMapItemLocationRelationComplexType _selectByMapItemLocationRelation;

    /**
     * Field _selectByMapItemAttributeEquals.
     */
    private SelectByMapItemAttributeEqualsComplexType _selectByMapItemAttributeEquals;


      //----------------/
     //- Constructors -/
    //----------------/

    public ShapeLayerElementsChoice() {
        super();
    }


      //-----------/
     //- Methods -/
    //-----------/

    public void deleteUsedBySelectByMapItemTool() {
        // Clears only the presence flag. The stored boolean keeps its last value, so
        // getUsedBySelectByMapItemTool can still return true after a delete.
        this._has_usedBySelectByMapItemTool= false;
    }

    public SelectByMapItemAttributeEqualsComplexType getSelectByMapItemAttributeEquals() {
        return this._selectByMapItemAttributeEquals;
    }

    public SelectByMapItemLocationRelationComplexType getSelectByMapItemLocationRelation() {
        return this._selectByMapItemLocationRelation;
    }

    public boolean getUsedBySelectByMapItemTool() {
        return this._usedBySelectByMapItemTool;
    }

    public boolean hasUsedBySelectByMapItemTool() {
        // False on a new object, while the getter then returns false; this is how an absent value
        // is told apart from an explicit false.
        return this._has_usedBySelectByMapItemTool;
    }

    public void setSelectByMapItemAttributeEquals(final SelectByMapItemAttributeEqualsComplexType selectByMapItemAttributeEquals) {
        this._selectByMapItemAttributeEquals = selectByMapItemAttributeEquals;
    }

    public void setSelectByMapItemLocationRelation(final SelectByMapItemLocationRelationComplexType selectByMapItemLocationRelation) {
        this._selectByMapItemLocationRelation = selectByMapItemLocationRelation;
    }

    public void setUsedBySelectByMapItemTool(final boolean usedBySelectByMapItemTool) {
        this._usedBySelectByMapItemTool = usedBySelectByMapItemTool;
        // Raised on every call, including a call with false, so an explicit false counts as
        // present.
        this._has_usedBySelectByMapItemTool = true;
    }

}
