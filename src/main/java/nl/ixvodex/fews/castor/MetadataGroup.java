/*
 * Holds a group of metadata values: seven single strings, a list of keywords and a
 * PropertiesComplexType of custom attributes. The strings and attributes are read and replaced
 * through plain getters and setters. Keywords can only be appended one at a time through
 * addKeyword and read back as a whole through getKeyword.
 */
package nl.ixvodex.fews.castor;

/**
 * Class MetadataGroup.
 * 
 * Bound through MetadataGroupDescriptor; fields and XML names follow the descriptor.
 */
public class MetadataGroup implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    /**
     * Field _title.
     */
    private java.lang.String _title;

    /**
     * Field _institution.
     */
    private java.lang.String _institution;

    /**
     * Field _source.
     */
    private java.lang.String _source;

    /**
     * Field _history.
     */
    private java.lang.String _history;

    /**
     * Field _references.
     */
    private java.lang.String _references;

    /**
     * Field _comment.
     */
    private java.lang.String _comment;

    /**
     * Field _summary.
     */
    private java.lang.String _summary;

    /**
     * Field _keywordList.
     */
    private java.util.ArrayList _keywordList;

    /**
     * Field _customAttributes.
     */
    private PropertiesComplexType _customAttributes;


      //----------------/
     //- Constructors -/
    //----------------/

    public MetadataGroup() {
        super();
        // The keyword list is created here so addKeyword and getKeyword work before any keyword is
        // added. A group with no keywords yields an empty array rather than null.
        this._keywordList = new java.util.ArrayList();
    }


      //-----------/
     //- Methods -/
    //-----------/

    public void addKeyword(final java.lang.String vKeyword) throws java.lang.IndexOutOfBoundsException {
        // Appends in call order. ArrayList keeps duplicates and null entries, so adding "rain"
        // twice yields two entries.
        this._keywordList.add(vKeyword);
    }

    public java.lang.String getComment() {
        return this._comment;
    }

    public PropertiesComplexType getCustomAttributes() {
        return this._customAttributes;
    }

    public java.lang.String getHistory() {
        return this._history;
    }

    public java.lang.String getInstitution() {
        return this._institution;
    }

    public java.lang.String[] getKeyword() {
        // A zero-length array makes toArray allocate a new String array of exactly the list's
        // size. After adding "a" and "b" the result has length 2, and changing that array leaves
        // the list unchanged.
        java.lang.String[] array = new java.lang.String[0];
        // The cast is needed because the list is a raw ArrayList, whose toArray is declared to
        // return Object[].
        return (java.lang.String[]) this._keywordList.toArray(array);
    }

    public java.lang.String getReferences() {
        return this._references;
    }

    public java.lang.String getSource() {
        return this._source;
    }

    public java.lang.String getSummary() {
        return this._summary;
    }

    public java.lang.String getTitle() {
        return this._title;
    }

    public void setComment(final java.lang.String comment) {
        this._comment = comment;
    }

    public void setCustomAttributes(final PropertiesComplexType customAttributes) {
        this._customAttributes = customAttributes;
    }

    public void setHistory(final java.lang.String history) {
        this._history = history;
    }

    public void setInstitution(final java.lang.String institution) {
        this._institution = institution;
    }

    public void setReferences(final java.lang.String references) {
        this._references = references;
    }

    public void setSource(final java.lang.String source) {
        this._source = source;
    }

    public void setSummary(final java.lang.String summary) {
        this._summary = summary;
    }

    public void setTitle(final java.lang.String title) {
        this._title = title;
    }

}
