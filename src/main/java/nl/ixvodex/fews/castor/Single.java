package nl.ixvodex.fews.castor;

/**
 * Class Single.
 */
public class Single implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private nl.ixvodex.fews.castor.types.SynchPrioritySimpleType _priority;


      //----------------/
     //- Constructors -/
    //----------------/

    public Single() {
        super();
    } //-- nl.ixvodex.fews.castor.Single()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Returns the value of field 'priority'.
     * 
     * @return the value of field 'Priority'.
     */
    public nl.ixvodex.fews.castor.types.SynchPrioritySimpleType getPriority(
    ) {
        return this._priority;
    }

    /**
     * Sets the value of field 'priority'.
     * 
     * @param priority the value of field 'priority'.
     */
    public void setPriority(
            final nl.ixvodex.fews.castor.types.SynchPrioritySimpleType priority) {
        this._priority = priority;
    }

}
