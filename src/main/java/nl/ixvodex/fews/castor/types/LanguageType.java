package nl.ixvodex.fews.castor.types;

import java.util.Hashtable;

/**
 * Six language codes, from NL with code 0 to ZH with code 5, each held as an uppercase two-letter
 * string. The private constructor keeps these the only instances.
 */
public class LanguageType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    /**
     * NL
     */
    public static final int NL_TYPE = 0;

    /**
     * NL
     */
    public static final LanguageType NL = new LanguageType(NL_TYPE, "NL");

    /**
     * EN
     */
    public static final int EN_TYPE = 1;

    /**
     * EN
     */
    public static final LanguageType EN = new LanguageType(EN_TYPE, "EN");

    /**
     * German Language
     */
    public static final int DE_TYPE = 2;

    /**
     * German Language
     */
    public static final LanguageType DE = new LanguageType(DE_TYPE, "DE");

    /**
     * French Language
     */
    public static final int FR_TYPE = 3;

    /**
     * French Language
     */
    public static final LanguageType FR = new LanguageType(FR_TYPE, "FR");

    /**
     * Spanish Language
     */
    public static final int ES_TYPE = 4;

    /**
     * Spanish Language
     */
    public static final LanguageType ES = new LanguageType(ES_TYPE, "ES");

    /**
     * Chinese Language
     */
    public static final int ZH_TYPE = 5;

    /**
     * Chinese Language
     */
    public static final LanguageType ZH = new LanguageType(ZH_TYPE, "ZH");

    //------------------------------/
    //- Constructors -/
    //------------------------------/

    private LanguageType(int type, String value) {
        super();
        this.type = type;
        this.stringValue = value;
    } //-- LanguageType(int, String)


    //-----------/
    //- Methods -/
    //-----------/

    /**
     * Method enumerate
     * 
     * 
     * 
     * @return an Enumeration over all possible elements of this
     * enumeration
     */
    public static java.util.Enumeration enumerate(
    ) {
        return _memberTable.elements();
    } //-- java.util.Enumeration enumerate() 

    /**
     * Method getType
     * 
     * 
     * 
     * @return the type of this LanguageType
     */
    public int getType(
    ) {
        return this.type;
    } //-- int getType() 

    /**
     * Method init
     * 
     * 
     * 
     */
    private static java.util.Hashtable init(
    ) {
        // Runs from the _memberTable initializer declared after the six constants, so none of them
        // is null yet. Moving the table above them would make Hashtable.put throw
        // NullPointerException during class initialization.
        Hashtable members = new Hashtable();
        // Keys are uppercase and matched exactly, so valueOf("nl") or valueOf("En") throws;
        // convert lowercase input to uppercase before calling.
        members.put("NL", NL);
        members.put("EN", EN);
        members.put("DE", DE);
        members.put("FR", FR);
        members.put("ES", ES);
        members.put("ZH", ZH);
        return members;
    } //-- java.util.Hashtable init() 

    /**
     * Method toString
     * 
     * 
     * 
     * @return the String representation of this LanguageType
     */
    @Override
    public java.lang.String toString(
    ) {
        // Returns the uppercase key, so valueOf(x.toString()) returns x.
        return this.stringValue;
    } //-- java.lang.String toString() 

    /**
     * Method valueOf
     * 
     * @param string
     */
    public static nl.ixvodex.fews.castor.types.LanguageType valueOf(
            java.lang.String string) {
        LanguageType enumStringType = null;
        if (string != null) {
            enumStringType = (LanguageType) _memberTable.get(string);
        }
        // Null and unmatched codes both throw IllegalArgumentException; valueOf never returns
        // null.
        if (enumStringType == null) {
            String err = "'" + string + "' is not a valid LanguageType";
            throw new IllegalArgumentException(err);
        }
        return enumStringType;
    } //-- nl.ixvodex.fews.castor.types.LanguageType valueOf(java.lang.String) 


      //-----------/
     //- Members -/
    //-----------/

    /**
     * Field _memberTable
     */
    private static java.util.Hashtable _memberTable = init();

    /**
     * Field type
     */
    private int type = -1;

    /**
     * Field stringValue
     */
    private java.lang.String stringValue = null;


}
