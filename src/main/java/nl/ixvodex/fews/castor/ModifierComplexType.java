/*
 * Holds the synchronisation settings of one modifier table as a plain serializable bean: a table
 * id, an on-demand download flag and a nested choice object, each read and written through a
 * getter and setter with no checks.
 */
package nl.ixvodex.fews.castor;

/**
 * Class ModifierComplexType.
 * 
 * The synchronisation settings of one modifier table.
 */
public class ModifierComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    /**
     * Field _tableId.
     */
    private java.lang.String _tableId;

    /**
     * Field _downloadDataOnDemand.
     */
    private boolean _downloadDataOnDemand;

    /**
     * Field _modifierComplexTypeChoice.
     */
    private nl.ixvodex.fews.castor.ModifierComplexTypeChoice _modifierComplexTypeChoice;


      //----------------/
     //- Constructors -/
    //----------------/

    public ModifierComplexType() {
        super();
    }


      //-----------/
     //- Methods -/
    //-----------/

    public boolean getDownloadDataOnDemand() {
        // The field is a primitive, so it reads false until set, and an unset flag cannot be told
        // apart from an explicit false.
        return this._downloadDataOnDemand;
    }

    /**
     * Returns null until setModifierComplexTypeChoice is called, because the constructor does not
     * create the choice object.
     */
    public nl.ixvodex.fews.castor.ModifierComplexTypeChoice getModifierComplexTypeChoice() {
        return this._modifierComplexTypeChoice;
    }

    public java.lang.String getTableId() {
        return this._tableId;
    }

    public void setDownloadDataOnDemand(final boolean downloadDataOnDemand) {
        this._downloadDataOnDemand = downloadDataOnDemand;
    }

    public void setModifierComplexTypeChoice(final nl.ixvodex.fews.castor.ModifierComplexTypeChoice modifierComplexTypeChoice) {
        this._modifierComplexTypeChoice = modifierComplexTypeChoice;
    }

    public void setTableId(final java.lang.String tableId) {
        this._tableId = tableId;
    }

}
