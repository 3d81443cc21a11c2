package nl.ixvodex.fews.castor;

/**
 * Class WftrPurgeActivityComplexType.
 */
public class WftrPurgeActivityComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private java.lang.String _filter;


      //----------------/
     //- Constructors -/
    //----------------/

    public WftrPurgeActivityComplexType() {
        super();
    } //-- nl.ixvodex.fews.castor.WftrPurgeActivityComplexType()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Returns the value of field 'filter'.
     * 
     * @return the value of field 'Filter'.
     */
    public java.lang.String getFilter(
    ) {
        return this._filter;
    }

    /**
     * Sets the value of field 'filter'.
     * 
     * @param filter the value of field 'filter'.
     */
    public void setFilter(
            final java.lang.String filter) {
        this._filter = filter;
    }

}
