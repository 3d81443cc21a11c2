package nl.ixvodex.fews.castor;

/**
 * The name of an attachment file: a prefix, optionally followed by a date stamp.
 */
public class FilenameType implements java.io.Serializable {

    private java.lang.String _prefix;

    public java.lang.String getPrefix() {
        return this._prefix;
    }

    public void setPrefix(final java.lang.String prefix) {
        this._prefix = prefix;
    }

    private boolean _includedatestamp;

    public boolean getIncludedatestamp() {
        return this._includedatestamp;
    }

    public void setIncludedatestamp(final boolean includedatestamp) {
        this._includedatestamp = includedatestamp;
    }
}
