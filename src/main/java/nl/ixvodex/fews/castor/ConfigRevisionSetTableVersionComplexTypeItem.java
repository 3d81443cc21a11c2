/*
 * Wraps a single entry string as one element of a table version's item list; it has no marshal,
 * unmarshal or validate methods of its own.
 */
package nl.ixvodex.fews.castor;

public class ConfigRevisionSetTableVersionComplexTypeItem implements java.io.Serializable
{
    // --------------------------/
    // - Class/Member Variables -
    // --------------------------/
    private java.lang.String entry;

    // ----------------/
    // - Constructors -
    // ----------------/
    public ConfigRevisionSetTableVersionComplexTypeItem()
    {
    }

    // -----------/
    // - Methods -
    // -----------/
    public java.lang.String getEntry()
    {
        return (entry);
    }

    public void setEntry(final java.lang.String entry)
    {
        this.entry = entry;
    }
}
