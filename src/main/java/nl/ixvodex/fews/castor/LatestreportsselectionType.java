package nl.ixvodex.fews.castor;

/**
 * Class LatestreportsselectionType.
 */
public class LatestreportsselectionType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private boolean _includeselection;

    private ModuleinstanceselectionType _includes;


      //----------------/
     //- Constructors -/
    //----------------/

    public LatestreportsselectionType() {
        super();
    } //-- nl.ixvodex.fews.castor.LatestreportsselectionType()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Returns the value of field 'includes'.
     * 
     * @return the value of field 'Includes'.
     */
    public ModuleinstanceselectionType getIncludes(
    ) {
        return this._includes;
    }

    /**
     * Returns the value of field 'includeselection'.
     * 
     * @return the value of field 'Includeselection'.
     */
    public boolean getIncludeselection(
    ) {
        return this._includeselection;
    }

    public void setIncludes(final ModuleinstanceselectionType includes) {
        this._includes = includes;
    }

}
