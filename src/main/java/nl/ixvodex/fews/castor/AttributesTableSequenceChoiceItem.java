/*
 * Holds two LocationRelationComplexType slots, relation and oneToManyRelation, with plain getters
 * and setters; AttributesTableSequenceChoiceItemDescriptor declares them as an XML choice, and
 * this class does no marshalling or validation itself.
 */
package nl.ixvodex.fews.castor;

public class AttributesTableSequenceChoiceItem implements java.io.Serializable {

    private LocationRelationComplexType _relation;
    private LocationRelationComplexType _oneToManyRelation;

    public LocationRelationComplexType getOneToManyRelation() {
        return this._oneToManyRelation;
    }

    public LocationRelationComplexType getRelation() {
        return this._relation;
    }

    public void setOneToManyRelation(final LocationRelationComplexType oneToManyRelation) {
        this._oneToManyRelation = oneToManyRelation;
    }

    public void setRelation(final LocationRelationComplexType relation) {
        this._relation = relation;
    }

}
