/*
 * Lists four classification levels, each pairing a display name from Messages with a value of the
 * XML enumeration type. getXmlType turns a constant into its XML value, and getByXml maps an XML
 * value back through a set hashed on those values. toString returns the display name, so the
 * constants print as that text.
 */
package nl.ixvodex.fews.system.data.products;

import javax.annotation.Nullable;

import nl.ixvodex.fews.castor.types.ClassificationEnumStringType;
import nl.ixvodex.util.UnmodifiableSet;

public enum ClassificationType {
    PUBLIC(Messages.get("ClassificationOptions.Public"), ClassificationEnumStringType.PUBLIC),
    INTERNAL(Messages.get("ClassificationOptions.Internal"), ClassificationEnumStringType.INTERNAL),
    RESTRICTED(Messages.get("ClassificationOptions.Restricted"), ClassificationEnumStringType.RESTRICTED),
    CONFIDENTIAL(Messages.get("ClassificationOptions.Confidential"), ClassificationEnumStringType.CONFIDENTIAL),;

    /**
     * Hashed on each constant's XML value; getByXml hashes its argument the same way, then
     * confirms the match with xmlTypeEquals.
     */
    private static final UnmodifiableSet<ClassificationType> SET =
            new UnmodifiableSet<>(values(), classificationType -> classificationType.getXmlType().hashCode());

    private final ClassificationEnumStringType xmlType;
    private final String localizedName;

    ClassificationType(String localizedName, ClassificationEnumStringType xmlType) {
        this.localizedName = localizedName;
        this.xmlType = xmlType;
    }

    ClassificationEnumStringType getXmlType() {
        return xmlType;
    }

    @Nullable
    static ClassificationType getByXml(ClassificationEnumStringType classificationEnumStringType) {
        // The argument's hashCode is called directly, so a null argument throws
        // NullPointerException before any lookup.
        return SET.get(classificationEnumStringType.hashCode(), classificationEnumStringType, ClassificationType::xmlTypeEquals);
    }

    private boolean xmlTypeEquals(@Nullable ClassificationEnumStringType classificationEnumStringType) {
        // Reference comparison: a match needs the very object held by the constant, not merely an
        // equal one.
        return xmlType == classificationEnumStringType;
    }

    public String getLocalizedName() {
        return localizedName;
    }

    @Override
    public String toString() {
        return localizedName;
    }
}
