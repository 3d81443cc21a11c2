/*
 * Fixed set of three mesh locations, each a shared instance pairing a code from 0 to 2 with its
 * text. The constants are built first, init() then indexes them by text, and valueOf uses that
 * index to turn text into an instance that toString and getType map back.
 */
package nl.ixvodex.fews.castor.types;

import java.util.Hashtable;

public class UgridMeshTopologyStaggerLocationEnumStringType implements java.io.Serializable {

    private int type = -1;
    private java.lang.String stringValue = null;
    /**
     * Codes 0, 1 and 2 go to node, edge and face in that order; getType() on the result of
     * valueOf("edge") gives 1, while "Edge" is rejected.
     */
    public static final int NODE_TYPE = 0;
    public static final nl.ixvodex.fews.castor.types.UgridMeshTopologyStaggerLocationEnumStringType
        NODE = new UgridMeshTopologyStaggerLocationEnumStringType(NODE_TYPE, "node");
    public static final int EDGE_TYPE = 1;
    public static final nl.ixvodex.fews.castor.types.UgridMeshTopologyStaggerLocationEnumStringType
        EDGE = new UgridMeshTopologyStaggerLocationEnumStringType(EDGE_TYPE, "edge");
    public static final int FACE_TYPE = 2;
    public static final nl.ixvodex.fews.castor.types.UgridMeshTopologyStaggerLocationEnumStringType
        FACE = new UgridMeshTopologyStaggerLocationEnumStringType(FACE_TYPE, "face");
    /**
     * Declared after the constants so init() reads them already set; Hashtable would throw
     * NullPointerException on a null value.
     */
    private static java.util.Hashtable _memberTable                          = init();

    private UgridMeshTopologyStaggerLocationEnumStringType(
            final int type,
            final java.lang.String value) {
        this.type = type;
        this.stringValue = value;
    } //-- nl.ixvodex.fews.castor.types.UgridMeshTopologyStaggerLocationEnumStringType(int, java.lang.String)


    public static java.util.Enumeration enumerate(
    ) {
        // Order of the returned values follows the Hashtable, not declaration order.
        return _memberTable.elements();
    } //-- java.util.Enumeration enumerate() 

    public int getType(
    ) {
        return this.type;
    } //-- int getType() 

    private static java.util.Hashtable init(
    ) {
        Hashtable members = new Hashtable();
        members.put("node", NODE);
        members.put("edge", EDGE);
        members.put("face", FACE);
        return members;
    } //-- java.util.Hashtable init() 

    public java.lang.String toString(
    ) {
        return this.stringValue;
    } //-- java.lang.String toString() 

    public static nl.ixvodex.fews.castor.types.UgridMeshTopologyStaggerLocationEnumStringType valueOf(
            final java.lang.String string) {
        java.lang.Object obj = null;
        // The null check avoids Hashtable's NullPointerException, so null input is reported by the
        // IllegalArgumentException below.
        if (string != null) obj = _memberTable.get(string);
        if (obj == null) {
            String err = "'" + string
                + "' is not a valid UgridMeshTopologyStaggerLocationEnumStringType";
            throw new IllegalArgumentException(err);
        }
        return (UgridMeshTopologyStaggerLocationEnumStringType) obj;
    } //-- nl.ixvodex.fews.castor.types.UgridMeshTopologyStaggerLocationEnumStringType valueOf(java.lang.String) 

}
