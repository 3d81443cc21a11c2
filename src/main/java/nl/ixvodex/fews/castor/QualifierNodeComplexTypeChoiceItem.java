package nl.ixvodex.fews.castor;

/**
 * Class QualifierNodeComplexTypeChoiceItem.
 */
public class QualifierNodeComplexTypeChoiceItem implements java.io.Serializable
{


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    /**
     * The id of a particular qualifier that should be referenced.
     */
    private java.lang.String _qualifierId;

    /**
     * A node in the tree will be defined by this structure.
     */
    private nl.ixvodex.fews.castor.QualifierNodeComplexType _qualifierNode;

    /**
     * An optional constraint for this node to impact the value
     * being generated
     */
    private nl.ixvodex.fews.castor.ConstraintsComplexType _constraints;


      //----------------/
     //- Constructors -/
    //----------------/

    public QualifierNodeComplexTypeChoiceItem() {
        // No field gets a default, so every getter returns null until a setter or unmarshalling
        // fills it. The descriptor for this class treats the three fields as a choice, so normally
        // only one is set.
        super();
    }


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Returns the value of field 'constraints'. The field
     * 'constraints' has the following description: An optional
     * constraint for this node to impact the value being generated
     * 
     * @return the value of field 'Constraints'.
     */
    public nl.ixvodex.fews.castor.ConstraintsComplexType getConstraints(
    ) {
        return this._constraints;
    }

    /**
     * Returns the value of field 'qualifierId'. The field
     * 'qualifierId' has the following description: The id of a
     * particular qualifier that should be referenced.
     * 
     * @return the value of field 'QualifierId'.
     */
    public java.lang.String getQualifierId(
    ) {
        return this._qualifierId;
    }

    /**
     * Returns the value of field 'qualifierNode'. The field
     * 'qualifierNode' has the following description: A node in the
     * tree will be defined by this structure.
     * 
     * @return the value of field 'QualifierNode'.
     */
    public nl.ixvodex.fews.castor.QualifierNodeComplexType getQualifierNode(
    ) {
        return this._qualifierNode;
    }

    /**
     * Sets the value of field 'constraints'. The field
     * 'constraints' has the following description: An optional
     * constraint for this node to impact the value being generated
     * 
     * @param constraints the value of field 'constraints'.
     */
    public void setConstraints(
            final nl.ixvodex.fews.castor.ConstraintsComplexType constraints) {
        this._constraints = constraints;
    }

    /**
     * Sets the value of field 'qualifierId'. The field
     * 'qualifierId' has the following description: The id of a
     * particular qualifier that should be referenced.
     * 
     * @param qualifierId the value of field 'qualifierId'.
     */
    public void setQualifierId(
            final java.lang.String qualifierId) {
        // The id is stored as given. It is not resolved or checked against the defined qualifiers
        // here.
        this._qualifierId = qualifierId;
    }

    /**
     * Sets the value of field 'qualifierNode'. The field
     * 'qualifierNode' has the following description: A node in the
     * tree will be defined by this structure.
     * 
     * @param qualifierNode the value of field 'qualifierNode'.
     */
    public void setQualifierNode(
            final nl.ixvodex.fews.castor.QualifierNodeComplexType qualifierNode) {
        // The node is stored by reference, not copied, so later changes to it show through this
        // item.
        this._qualifierNode = qualifierNode;
    }

}
