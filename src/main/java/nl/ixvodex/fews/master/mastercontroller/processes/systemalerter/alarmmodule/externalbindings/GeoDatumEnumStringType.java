/*
 * Enumerates the geodatum names accepted in XML, each constant keeping its literal schema string
 * so it can be written back unchanged. @XmlEnumValue maps names with spaces or digits, such as
 * "WGS 1984", onto valid Java identifiers.
 */
package nl.ixvodex.fews.master.mastercontroller.processes.systemalerter.alarmmodule.externalbindings;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlEnumValue;

@XmlEnum
public enum GeoDatumEnumStringType {

    @XmlEnumValue("CH1903")
    CH_1903("CH1903"),
    @XmlEnumValue("DWD")
    DWD("DWD"),
    @XmlEnumValue("Gauss Krueger Austria M31")
    GAUSS_KRUEGER_AUSTRIA_M_31("Gauss Krueger Austria M31"),
    @XmlEnumValue("Gauss Krueger Austria M34")
    GAUSS_KRUEGER_AUSTRIA_M_34("Gauss Krueger Austria M34"),
    @XmlEnumValue("Gauss Krueger Meridian2")
    GAUSS_KRUEGER_MERIDIAN_2("Gauss Krueger Meridian2"),
    @XmlEnumValue("Gauss Krueger Meridian3")
    GAUSS_KRUEGER_MERIDIAN_3("Gauss Krueger Meridian3"),
    JRC("JRC"),
    @XmlEnumValue("KNMI Radar")
    KNMI_RADAR("KNMI Radar"),
    /**
     * Like JRC, LOCAL relies on the constant name as its XML value.
     */
    LOCAL("LOCAL"),
    @XmlEnumValue("Ordnance Survey Great Britain 1936")
    ORDNANCE_SURVEY_GREAT_BRITAIN_1936("Ordnance Survey Great Britain 1936"),
    @XmlEnumValue("PAK1")
    PAK_1("PAK1"),
    @XmlEnumValue("PAK2")
    PAK_2("PAK2"),
    @XmlEnumValue("Rijks Driehoekstelsel")
    RIJKS_DRIEHOEKSTELSEL("Rijks Driehoekstelsel"),
    @XmlEnumValue("SVY21")
    SVY_21("SVY21"),
    @XmlEnumValue("TWD 1967")
    TWD_1967("TWD 1967"),
    @XmlEnumValue("WGS 1984")
    WGS_1984("WGS 1984");
    private final String value;

    GeoDatumEnumStringType(String v) {
        value = v;
    }

    public String value() {
        return value;
    }

    /**
     * Compares against the literal strings, including spaces and case: "WGS 1984" resolves to
     * WGS_1984, while "WGS_1984" or "wgs 1984" throws IllegalArgumentException.
     */
    public static GeoDatumEnumStringType fromValue(String v) {
        for (GeoDatumEnumStringType c : GeoDatumEnumStringType.values()) {
            if (c.value.equals(v)) {
                return c;
            }
        }
        throw new IllegalArgumentException(v.toString());
    }

}
