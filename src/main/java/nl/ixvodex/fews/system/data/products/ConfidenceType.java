/*
 * Lists three confidence levels, each pairing a display name from Messages with a value of the XML
 * enumeration type. getByXml maps an XML value back to its constant through a set hashed on those
 * values, and toString returns the display name.
 */
package nl.ixvodex.fews.system.data.products;

import javax.annotation.Nullable;

import nl.ixvodex.fews.castor.types.ConfidenceEnumStringType;
import nl.ixvodex.util.UnmodifiableSet;

public enum ConfidenceType {
    HIGH(Messages.get("ConfidenceOptions.High"), ConfidenceEnumStringType.HIGH),
    MEDIUM(Messages.get("ConfidenceOptions.Medium"), ConfidenceEnumStringType.MEDIUM),
    LOW(Messages.get("ConfidenceOptions.Low"), ConfidenceEnumStringType.LOW),;

    /**
     * Keyed by the hash of each constant's XML value, matching the hash getByXml computes.
     */
    private static final UnmodifiableSet<ConfidenceType> SET =
            new UnmodifiableSet<>(values(), confidenceType -> confidenceType.getXmlType().hashCode());

    private final ConfidenceEnumStringType xmlType;
    private final String localizedName;

    @Nullable
    static ConfidenceType getByXml(ConfidenceEnumStringType confidenceEnumStringType) {
        // Calls hashCode on the argument, so a null argument throws NullPointerException.
        return SET.get(confidenceEnumStringType.hashCode(), confidenceEnumStringType, ConfidenceType::xmlTypeEquals);
    }

    ConfidenceType(String localizedName, ConfidenceEnumStringType xmlType) {
        this.localizedName = localizedName;
        this.xmlType = xmlType;
    }

    ConfidenceEnumStringType getXmlType() { return xmlType;}

    private boolean xmlTypeEquals(@Nullable ConfidenceEnumStringType confidenceEnum) {
        // Matches by reference only, not by equals.
        return xmlType == confidenceEnum;
    }

    @Override
    public String toString() {
        return localizedName;
    }

}
