package nl.ixvodex.fews.castor.types;

import java.io.Serializable;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * Closed set of three colour targets. Each has an int code from getType and an exact string for
 * toString and valueOf. The private constructor limits instances to these constants.
 */
@SuppressWarnings({"MismatchedQueryAndUpdateOfCollection", "RedundantFieldInitialization", "StaticPseudoFunctionalStyleMethod", "StringEquality", "rawtypes", "unchecked"})
public class SvgObjectColorTypeEnumStringType implements Serializable {

    // Codes 0, 1 and 2 follow declaration order. They are not derived from the strings.
    public static final int FILL_TYPE = 0;
    public static final SvgObjectColorTypeEnumStringType FILL = new SvgObjectColorTypeEnumStringType(FILL_TYPE, "fill");

    public static final int STROKE_TYPE = 1;
    public static final SvgObjectColorTypeEnumStringType STROKE = new SvgObjectColorTypeEnumStringType(STROKE_TYPE, "stroke");

    public static final int FILL_AND_STROKE_TYPE = 2;
    public static final SvgObjectColorTypeEnumStringType FILL_AND_STROKE = new SvgObjectColorTypeEnumStringType(FILL_AND_STROKE_TYPE, "fill_and_stroke");

    //--------------------------/
    //- Class/Member Variables -/
    //--------------------------/

    /**
     * Field _memberTable
     */
    private static Hashtable _memberTable = init();

    /**
     * Field type
     */
    private int type = -1;

    /**
     * Field stringValue
     */
    private String stringValue = null;


    //----------------/
    //- Constructors -/
    //----------------/

    private SvgObjectColorTypeEnumStringType(int type, String value) {
        super();
        this.type = type;
        this.stringValue = value;
    } //-- nl.ixvodex.fews.castor.types.SvgObjectColorTypeEnumStringType(int, String)


    //-----------/
    //- Methods -/
    //-----------/

    /**
     * Method enumerate
     *
     * @return an Enumeration over all possible elements of this
     *         enumeration
     */
    public static Enumeration enumerate() {
        return _memberTable.elements();
    } //-- java.util.Enumeration enumerate() 

    /**
     * Method getType
     *
     * @return the type of this SvgObjectColorTypeEnumStringType
     */
    public int getType() {
        return this.type;
    } //-- int getType() 

    /**
     * Method init
     */
    private static Hashtable init() {
        // Must run after the constants are assigned. The _memberTable field is declared below them
        // for that reason, since Hashtable refuses null values.
        Hashtable members = new Hashtable();
        members.put("fill", FILL);
        members.put("stroke", STROKE);
        // The key uses underscores, so "fill and stroke" or "fillAndStroke" fails to parse.
        members.put("fill_and_stroke", FILL_AND_STROKE);

        return members;
    } //-- java.util.Hashtable init() 

    /**
     * Method toString
     *
     * @return the String representation of this
     *         SvgObjectColorTypeEnumStringType
     */
    @Override
    public String toString() {
        return this.stringValue;
    } //-- java.lang.String toString() 

    /**
     * Method valueOf
     * @param string
     *
     * @return the SvgObjectColorTypeEnumStringType corresponding to
     *         the given String
     */
    public static SvgObjectColorTypeEnumStringType valueOf(String string) {
        Object obj = null;
        // Null is checked first because Hashtable.get(null) throws. Null then fails with
        // IllegalArgumentException, like any unknown name.
        if (string != null) {
            obj = _memberTable.get(string);
        }
        if (obj == null) {
            String err = "'" + string + "' is not a valid SvgObjectColorTypeEnumStringType";
            throw new IllegalArgumentException(err);
        }
        return (SvgObjectColorTypeEnumStringType) obj;
    } //-- nl.ixvodex.fews.castor.types.SvgObjectColorTypeEnumStringType valueOf(java.lang.String) 

}
