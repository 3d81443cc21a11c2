/*
 * Holds three strings, item text, benchmark text and the name of a directory to count, each with a
 * plain getter and setter. Nothing validates them, and unlike types with has-flags, nothing
 * records whether a value was ever set.
 */
package nl.ixvodex.fews.castor;

/**
 * Class DirectoryFileCountComplexType.
 * 
 * Bound through DirectoryFileCountComplexTypeDescriptor; fields and XML names follow the descriptor.
 */
public class DirectoryFileCountComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    /**
     * Field _itemText.
     */
    private java.lang.String _itemText;

    /**
     * Field _benchmarkText.
     */
    private java.lang.String _benchmarkText;

    /**
     * Field _directoryNameToCount.
     */
    private java.lang.String _directoryNameToCount;


      //----------------/
     //- Constructors -/
    //----------------/

    public DirectoryFileCountComplexType() {
        super();
    }


      //-----------/
     //- Methods -/
    //-----------/

    public java.lang.String getBenchmarkText() {
        // Null until setBenchmarkText is called, since the constructor sets no defaults.
        return this._benchmarkText;
    }

    public java.lang.String getDirectoryNameToCount() {
        return this._directoryNameToCount;
    }

    public java.lang.String getItemText() {
        // Returns the same string reference last passed to setItemText.
        return this._itemText;
    }

    public void setBenchmarkText(final java.lang.String benchmarkText) {
        this._benchmarkText = benchmarkText;
    }

    public void setDirectoryNameToCount(final java.lang.String directoryNameToCount) {
        // Stores the reference as given, so passing null clears the value.
        this._directoryNameToCount = directoryNameToCount;
    }

    public void setItemText(final java.lang.String itemText) {
        this._itemText = itemText;
    }

}
