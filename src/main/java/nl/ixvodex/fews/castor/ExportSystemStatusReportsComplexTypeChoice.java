package nl.ixvodex.fews.castor;

/**
 * Class ExportSystemStatusReportsComplexTypeChoice.
 */
public class ExportSystemStatusReportsComplexTypeChoice implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private nl.ixvodex.fews.castor.ExportSystemStatusReportsComplexTypeChoiceSequence _exportSystemStatusReportsComplexTypeChoiceSequence;

    private java.lang.String _exportSystemStatusZipFile;


      //----------------/
     //- Constructors -/
    //----------------/

    public ExportSystemStatusReportsComplexTypeChoice() {
        super();
    } //-- nl.ixvodex.fews.castor.ExportSystemStatusReportsComplexTypeChoice()


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Returns the value of field 'exportSystemStatusReportsComplexTypeChoiceSequence'.
     * 
     * @return the value of field 'ExportSystemStatusReportsComplexTypeChoiceSequence'.
     */
    public nl.ixvodex.fews.castor.ExportSystemStatusReportsComplexTypeChoiceSequence getExportSystemStatusReportsComplexTypeChoiceSequence(
    ) {
        return this._exportSystemStatusReportsComplexTypeChoiceSequence;
    }

    /**
     * Returns the value of field 'exportSystemStatusZipFile'.
     * 
     * @return the value of field 'ExportSystemStatusZipFile'.
     */
    public java.lang.String getExportSystemStatusZipFile(
    ) {
        return this._exportSystemStatusZipFile;
    }

}
