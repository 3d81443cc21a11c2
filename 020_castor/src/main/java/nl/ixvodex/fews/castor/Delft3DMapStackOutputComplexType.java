package nl.ixvodex.fews.castor;

/**
 * Class Delft3DMapStackOutputComplexType.
 * 
 * Bound through Delft3DMapStackOutputComplexTypeDescriptor; fields and XML names follow the descriptor.
 */
public class Delft3DMapStackOutputComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    /**
     * Field _formatForPart.
     */
    private nl.ixvodex.fews.castor.types.MapFileFormatEnumStringType _formatForPart;

    /**
     * Field _mapList.
     */
    private java.util.ArrayList _mapList;


      //----------------/
     //- Constructors -/
    //----------------/

    public Delft3DMapStackOutputComplexType() {
        super();
        this._mapList = new java.util.ArrayList();
    }


      //-----------/
     //- Methods -/
    //-----------/

    public void addMap(final Delft3DMapStackComplexType vMap) throws java.lang.IndexOutOfBoundsException {
        this._mapList.add(vMap);
    }

    public nl.ixvodex.fews.castor.types.MapFileFormatEnumStringType getFormatForPart() {
        return this._formatForPart;
    }

    public Delft3DMapStackComplexType[] getMap() {
        Delft3DMapStackComplexType[] array = new Delft3DMapStackComplexType[0];
        return (Delft3DMapStackComplexType[]) this._mapList.toArray(array);
    }

    public void setFormatForPart(final nl.ixvodex.fews.castor.types.MapFileFormatEnumStringType formatForPart) {
        this._formatForPart = formatForPart;
    }

}
