package nl.ixvodex.fews.castor.types;

import java.util.Hashtable;

/**
 * Class WmsImageFormatStringType.
 */
public class WmsImageFormatStringType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    /**
     * The gif type
     */
    public static final int GIF_TYPE = 0;

    /**
     * The instance of the gif type
     */
    public static final WmsImageFormatStringType GIF = new WmsImageFormatStringType(GIF_TYPE, "gif");

    /**
     * The jpg type
     */
    public static final int JPG_TYPE = 1;

    /**
     * The instance of the jpg type
     */
    public static final WmsImageFormatStringType JPG = new WmsImageFormatStringType(JPG_TYPE, "jpg");

    /**
     * The png type
     */
    public static final int PNG_TYPE = 2;

    /**
     * The instance of the png type
     */
    public static final WmsImageFormatStringType PNG = new WmsImageFormatStringType(PNG_TYPE, "png");

    /**
     * Field _memberTable.
     */
    private static java.util.Hashtable _memberTable = init();

    /**
     * Field type.
     */
    private final int type;

    /**
     * Field stringValue.
     */
    private java.lang.String stringValue = null;


      //----------------/
     //- Constructors -/
    //----------------/

    private WmsImageFormatStringType(final int type, final java.lang.String value) {
        super();
        this.type = type;
        this.stringValue = value;
    }


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Method enumerate.Returns an enumeration of all possible
     * instances of WmsImageFormatStringType
     * 
     * @return an Enumeration over all possible instances of
     * WmsImageFormatStringType
     */
    public static java.util.Enumeration enumerate() {
        return _memberTable.elements();
    }

    /**
     * Method init.
     * 
     * @return the initialized Hashtable for the member table
     */
    private static java.util.Hashtable init() {
        Hashtable members = new Hashtable();
        members.put("gif", GIF);
        members.put("jpg", JPG);
        members.put("png", PNG);
        return members;
    }

    /**
     * Method toString.Returns the String representation of this
     * WmsImageFormatStringType
     * 
     * @return the String representation of this WmsImageFormatStringType
     */
    public java.lang.String toString() {
        return this.stringValue;
    }

    /**
     * Method valueOf.Returns a new WmsImageFormatStringType based on the
     * given String value.
     * 
     * @param string
     * @return the WmsImageFormatStringType value of parameter 'string'
     */
    public static WmsImageFormatStringType valueOf(final java.lang.String string) {
        java.lang.Object obj = null;
        if (string != null) {
            obj = _memberTable.get(string);
        }
        if (obj == null) {
            String err = "" + string + " is not a valid WmsImageFormatStringType";
            throw new IllegalArgumentException(err);
        }
        return (WmsImageFormatStringType) obj;
    }

}
