package nl.ixvodex.fews.castor;

/**
 * Class Filter.
 * 
 * Named by the castor package and its callers; members are the ones they call.
 */
public class Filter implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    /**
     * Field _moduleParameterIdList.
     */
    private java.util.ArrayList _moduleParameterIdList;

    /**
     * Field _predefinedModuleParameterGroup.
     */
    private nl.ixvodex.fews.castor.PredefinedModuleParameterGroup _predefinedModuleParameterGroup;


      //----------------/
     //- Constructors -/
    //----------------/

    public Filter() {
        super();
        this._moduleParameterIdList = new java.util.ArrayList();
    }


      //-----------/
     //- Methods -/
    //-----------/

    public java.lang.Object[] getModuleParameterId() {
        java.lang.Object[] array = new java.lang.Object[0];
        return (java.lang.Object[]) this._moduleParameterIdList.toArray(array);
    }

    public java.lang.Object getModuleParameterId(final int index) throws java.lang.IndexOutOfBoundsException {
        // check bounds for index
        if (index < 0 || index >= this._moduleParameterIdList.size()) {
            throw new IndexOutOfBoundsException("getModuleParameterId: Index value '" + index + "' not in range [0.." + (this._moduleParameterIdList.size() - 1) + "]");
        }
        return (java.lang.Object) _moduleParameterIdList.get(index);
    }

    public int getModuleParameterIdCount() {
        return this._moduleParameterIdList.size();
    }

    public nl.ixvodex.fews.castor.PredefinedModuleParameterGroup getPredefinedModuleParameterGroup() {
        return this._predefinedModuleParameterGroup;
    }

}
