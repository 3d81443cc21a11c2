package nl.ixvodex.fews.castor;

/**
 * Class StatisticalFunctionChoice.
 */
@SuppressWarnings("all")
public class StatisticalFunctionChoice implements java.io.Serializable {


      //--------------------------/
     //- Class/Member Variables -/
    //--------------------------/

    private nl.ixvodex.fews.castor.ShowAsScatterPlotComplexType _showAsScatterPlot;

    /**
     * Like _showAsScatterPlot and _showElevationFunction, this stays null until its setter is
     * called.
     */
    private nl.ixvodex.fews.castor.InteractionScatterPlotComplexType _addInteractionScatterPlot;

    private nl.ixvodex.fews.castor.ShowElevationFunctionComplexType _showElevationFunction;

    /**
     * The id of the statistical function.
     */
    private java.lang.String _statisticalFunctionId;


      //-----------/
     //- Methods -/
    //-----------/

    /**
     * Returns the value of field 'addInteractionScatterPlot'.
     * 
     * @return the value of field 'AddInteractionScatterPlot'.
     */
    public nl.ixvodex.fews.castor.InteractionScatterPlotComplexType getAddInteractionScatterPlot(
    ) {
        return this._addInteractionScatterPlot;
    }

    /**
     * Returns the value of field 'showAsScatterPlot'.
     * 
     * @return the value of field 'ShowAsScatterPlot'.
     */
    public nl.ixvodex.fews.castor.ShowAsScatterPlotComplexType getShowAsScatterPlot(
    ) {
        return this._showAsScatterPlot;
    }

    /**
     * Returns the value of field 'showElevationFunction'.
     * 
     * @return the value of field 'ShowElevationFunction'.
     */
    public nl.ixvodex.fews.castor.ShowElevationFunctionComplexType getShowElevationFunction(
    ) {
        return this._showElevationFunction;
    }

    /**
     * Returns the value of field 'statisticalFunctionId'.
     * 
     * @return the value of field 'StatisticalFunctionId'.
     */
    public java.lang.String getStatisticalFunctionId(
    ) {
        return this._statisticalFunctionId;
    }

    /**
     * Method isValid.
     * 
     * @return true if this object is valid according to the schema
     */
    public boolean isValid(
    ) {
        // Only a ValidationException becomes false. Other exceptions still propagate.
        try {
            validate();
        } catch (org.exolab.castor.xml.ValidationException vex) {
            return false;
        }
        return true;
    }

    /**
     * 
     * 
     * @param out
     * @throws org.exolab.castor.xml.MarshalException if object is
     * null or if any SAXException is thrown during marshaling
     * @throws org.exolab.castor.xml.ValidationException if this
     * object is an invalid instance according to the schema
     */
    public void marshal(
            final java.io.Writer out)
    throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        // The static Marshaller looks up the descriptor for this class. A ValidationException here
        // means the object broke the schema rules.
        org.exolab.castor.xml.Marshaller.marshal(this, out);
    }

    /**
     * 
     * 
     * @param handler
     * @throws java.io.IOException if an IOException occurs during
     * marshaling
     * @throws org.exolab.castor.xml.ValidationException if this
     * object is an invalid instance according to the schema
     * @throws org.exolab.castor.xml.MarshalException if object is
     * null or if any SAXException is thrown during marshaling
     */
    public void marshal(
            final org.xml.sax.ContentHandler handler)
    throws java.io.IOException, org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        org.exolab.castor.xml.Marshaller.marshal(this, handler);
    }

    /**
     * Sets the value of field 'addInteractionScatterPlot'.
     * 
     * @param addInteractionScatterPlot the value of field
     * 'addInteractionScatterPlot'.
     */
    public void setAddInteractionScatterPlot(
            final nl.ixvodex.fews.castor.InteractionScatterPlotComplexType addInteractionScatterPlot) {
        // Setting one member does not clear the others. Nothing in this class stops more than one
        // member from being set at once.
        this._addInteractionScatterPlot = addInteractionScatterPlot;
    }

    /**
     * Sets the value of field 'showAsScatterPlot'.
     * 
     * @param showAsScatterPlot the value of field 'showAsScatterPlot'.
     */
    public void setShowAsScatterPlot(
            final nl.ixvodex.fews.castor.ShowAsScatterPlotComplexType showAsScatterPlot) {
        this._showAsScatterPlot = showAsScatterPlot;
    }

    /**
     * Sets the value of field 'showElevationFunction'.
     * 
     * @param showElevationFunction the value of field
     * 'showElevationFunction'.
     */
    public void setShowElevationFunction(
            final nl.ixvodex.fews.castor.ShowElevationFunctionComplexType showElevationFunction) {
        this._showElevationFunction = showElevationFunction;
    }

    /**
     * Sets the value of field 'statisticalFunctionId'.
     * 
     * @param statisticalFunctionId the value of field
     * 'statisticalFunctionId'.
     */
    public void setStatisticalFunctionId(
            final java.lang.String statisticalFunctionId) {
        // Stored as given. This class does no length or format check on the id.
        this._statisticalFunctionId = statisticalFunctionId;
    }

    /**
     * Method unmarshalStatisticalFunctionChoice.
     * 
     * @param reader
     * @return the unmarshaled
     * nl.ixvodex.fews.castor.StatisticalFunctionChoice
     */
    public static nl.ixvodex.fews.castor.StatisticalFunctionChoice unmarshalStatisticalFunctionChoice(
            final java.io.Reader reader)
    throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        // The cast holds because the class argument fixes the type that is built.
        return (nl.ixvodex.fews.castor.StatisticalFunctionChoice) org.exolab.castor.xml.Unmarshaller.unmarshal(nl.ixvodex.fews.castor.StatisticalFunctionChoice.class, reader);
    }

    /**
     * 
     * 
     * @throws org.exolab.castor.xml.ValidationException if this
     * object is an invalid instance according to the schema
     */
    public void validate(
    )
    throws org.exolab.castor.xml.ValidationException {
        // A fresh Validator is made for each call. The rules come from the class descriptor, not
        // from this class.
        org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
        validator.validate(this);
    }

}
