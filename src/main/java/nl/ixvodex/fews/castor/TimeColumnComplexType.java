package nl.ixvodex.fews.castor;

/**
 * Class TimeColumnComplexType.
 * 
 * Bound through TimeColumnComplexTypeDescriptor; fields and XML names follow the descriptor.
 */
public class TimeColumnComplexType extends ColumnComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    /**
     * Field _pattern.
     */
    private java.lang.String _pattern;


      //----------------/
     //- Constructors -/
    //----------------/

    public TimeColumnComplexType() {
        super();
    }


      //-----------/
     //- Methods -/
    //-----------/

    public java.lang.String getPattern() {
        return this._pattern;
    }


    public void setPattern(final java.lang.String pattern) {
        this._pattern = pattern;
    }

}
