package nl.ixvodex.fews.castor;

/**
 * Class FunctionRowComplexType.
 */
public class FunctionRowComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private java.lang.String _function;

    private java.lang.String _format;

    private java.lang.String _header;


      //----------------/
     //- Constructors -/
    //----------------/

    public FunctionRowComplexType() {
        super();
    } //-- nl.ixvodex.fews.castor.FunctionRowComplexType()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Returns the value of field 'format'.
     * 
     * @return the value of field 'Format'.
     */
    public java.lang.String getFormat(
    ) {
        return this._format;
    }

    /**
     * Returns the value of field 'function'.
     * 
     * @return the value of field 'Function'.
     */
    public java.lang.String getFunction(
    ) {
        return this._function;
    }

    /**
     * Returns the value of field 'header'.
     * 
     * @return the value of field 'Header'.
     */
    public java.lang.String getHeader(
    ) {
        return this._header;
    }

}
