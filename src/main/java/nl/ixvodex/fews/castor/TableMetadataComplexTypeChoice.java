package nl.ixvodex.fews.castor;

/**
 * Class TableMetadataComplexTypeChoice.
 * 
 * Named by the castor package and its callers; members are the ones they call.
 */
public class TableMetadataComplexTypeChoice implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    /**
     * Field _tableMetadataComplexTypeChoiceItem.
     */
    private nl.ixvodex.fews.castor.TableMetadataComplexTypeChoiceItem _tableMetadataComplexTypeChoiceItem;


      //----------------/
     //- Constructors -/
    //----------------/

    public TableMetadataComplexTypeChoice() {
        super();
    }


      //-----------/
     //- Methods -/
    //-----------/

    public nl.ixvodex.fews.castor.TableMetadataComplexTypeChoiceItem getTableMetadataComplexTypeChoiceItem() {
        return this._tableMetadataComplexTypeChoiceItem;
    }

    public void setTableMetadataComplexTypeChoiceItem(final nl.ixvodex.fews.castor.TableMetadataComplexTypeChoiceItem tableMetadataComplexTypeChoiceItem) {
        this._tableMetadataComplexTypeChoiceItem = tableMetadataComplexTypeChoiceItem;
    }

}
