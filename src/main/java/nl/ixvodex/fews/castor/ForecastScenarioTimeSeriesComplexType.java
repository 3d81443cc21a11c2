/*
 * Extends FormattedTimeSeriesComplexType with three string values (content, id and name), each
 * stored exactly as passed to its setter and returned unchanged by its getter.
 */
package nl.ixvodex.fews.castor;

/**
 * Class ForecastScenarioTimeSeriesComplexType.
 * 
 * Bound through ForecastScenarioTimeSeriesComplexTypeDescriptor; fields and XML names follow the descriptor.
 */
public class ForecastScenarioTimeSeriesComplexType extends FormattedTimeSeriesComplexType implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    /**
     * Field _content.
     */
    private java.lang.String _content;

    /**
     * Field _id.
     */
    private java.lang.String _id;

    /**
     * Field _name.
     */
    private java.lang.String _name;


      //----------------/
     //- Constructors -/
    //----------------/

    public ForecastScenarioTimeSeriesComplexType() {
        // Only calls the superclass constructor, so content, id and name all start as null.
        super();
    }


      //-----------/
     //- Methods -/
    //-----------/

    public java.lang.String getContent() {
        return this._content;
    }

    public java.lang.String getId() {
        return this._id;
    }

    public java.lang.String getName() {
        return this._name;
    }

    /**
     * Keeps the given reference as is, including null, with no trimming or checks.
     */
    public void setContent(final java.lang.String content) {
        this._content = content;
    }

    /**
     * Replaces any earlier id; nothing here compares it with the ids of other instances.
     */
    public void setId(final java.lang.String id) {
        this._id = id;
    }

    public void setName(final java.lang.String name) {
        this._name = name;
    }

}
