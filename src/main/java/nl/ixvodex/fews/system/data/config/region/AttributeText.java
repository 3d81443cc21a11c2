/*
 * Pairs an attribute definition and the location relation to read it through with a piece of text
 * and a flag telling whether the text is to be contained rather than matched whole.
 */
package nl.ixvodex.fews.system.data.config.region;

import javax.annotation.concurrent.Immutable;

import nl.ixvodex.util.Arguments;
import nl.ixvodex.util.Clasz;

@Immutable
public final class AttributeText {
    public static final Clasz<AttributeText> clasz = Clasz.get(AttributeText.class);
    private final AttributeDef attributeDef;
    private final LocationRelation locationRelation;
    private final CharSequence text;
    private final boolean contains;

    /**
     * The definition must not be NONE; a relation of LocationRelation.NONE means the attribute is
     * read from the location itself.
     */
    AttributeText(AttributeDef attributeDef, LocationRelation locationRelation, CharSequence text, boolean contains) {
        Arguments.require.notNullAndNotNone(attributeDef).notNull(locationRelation).notNull(text);
        this.attributeDef = attributeDef;
        this.locationRelation = locationRelation;
        this.text = text;
        this.contains = contains;
    }

    
    public AttributeDef getAttributeDef() {
        return attributeDef;
    }

    
    public LocationRelation getLocationRelation() {
        return locationRelation;
    }

    
    public CharSequence getText() {
        return text;
    }

    public boolean isContains() {
        return contains;
    }
}
