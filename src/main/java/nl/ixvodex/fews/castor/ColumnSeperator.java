package nl.ixvodex.fews.castor;

/**
 * Class ColumnSeperator.
 */
public class ColumnSeperator implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private java.lang.String _type;


      //----------------/
     //- Constructors -/
    //----------------/

    public ColumnSeperator() {
        super();
    } //-- nl.ixvodex.fews.castor.ColumnSeperator()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Returns the value of field 'type'.
     * 
     * @return the value of field 'Type'.
     */
    public java.lang.String getType(
    ) {
        return this._type;
    }

    /**
     * Sets the value of field 'type'.
     * 
     * @param type the value of field 'type'.
     */
    public void setType(
            final java.lang.String type) {
        this._type = type;
    }

}
