/*
 * Holds the line and marker settings of one scatter plot series as a Castor-bound bean. Strings
 * and enum types are null when unset. The two primitives, lineWidth and markerSize, each pair with
 * a has-flag that the setter raises and the delete method clears, so an absent value can be told
 * from 0. Marshalling, unmarshalling and validation all pass the object to Castor.
 */
package nl.ixvodex.fews.castor;

import java.io.Serializable;

import nl.ixvodex.fews.castor.types.ChartLineStyleEnumStringType;
import nl.ixvodex.fews.castor.types.MarkerStyleEnumStringType;

public class ScatterPlotLineElements implements Serializable {
    private String _lineColor;
    private ChartLineStyleEnumStringType _lineStyle;
    private double _lineWidth;
    
    /**
     * True only after setLineWidth; a new object reports false even though _lineWidth reads 0.0.
     */
    private boolean _has_lineWidth;
    private MarkerStyleEnumStringType _markerStyle;
    private int _markerSize;
    private boolean _has_markerSize;
    private String _labelText;
    
    public ScatterPlotLineElements() {
        super();
    }
    
    /**
     * Clears only the flag; the old width stays in _lineWidth and getLineWidth still returns it.
     */
    public void deleteLineWidth() {
        this._has_lineWidth = false;
    }
    
    public void deleteMarkerSize() {
        this._has_markerSize = false;
    }
    
    public String getLabelText() {
        return this._labelText;
    }
    
    public String getLineColor() {
        return this._lineColor;
    }
    
    public ChartLineStyleEnumStringType getLineStyle() {
        return this._lineStyle;
    }
    
    /**
     * Returns the stored value whether or not it was set, so check hasLineWidth to tell an
     * explicit 0.0 from an unset width.
     */
    public double getLineWidth() {
        return this._lineWidth;
    }
    
    public int getMarkerSize() {
        return this._markerSize;
    }
    
    public MarkerStyleEnumStringType getMarkerStyle() {
        return this._markerStyle;
    }
    
    public boolean hasLineWidth() {
        return this._has_lineWidth;
    }
    
    public boolean hasMarkerSize() {
        return this._has_markerSize;
    }
    
    /**
     * Method isValid.
     * 
     * @return true if this object is valid according to the schema
     */
    public boolean isValid() {
        // Turns the exception from validate into false; for example, a markerSize of 80 is outside
        // the descriptor's range of 2 to 72, so this returns false.
        try {
            validate();
        } catch (org.exolab.castor.xml.ValidationException vex) {
            return false;
        }
        return true;
    }
    
    /**
     * Method marshal.
     * 
     * @param out
     */
    public void marshal(java.io.Writer out)
            throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        
        // Castor writes this object using its class descriptor, and the declared
        // ValidationException arises from content that breaks the descriptor's rules.
        org.exolab.castor.xml.Marshaller.marshal(this, out);
    }
    
    /**
     * Method marshal.
     * 
     * @param handler
     */
    public void marshal(org.xml.sax.ContentHandler handler)
            throws java.io.IOException, org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        
        org.exolab.castor.xml.Marshaller.marshal(this, handler);
    }
    
    public void setLabelText(String labelText) {
        this._labelText = labelText;
    }
    
    public void setLineColor(String lineColor) {
        this._lineColor = lineColor;
    }
    
    public void setLineStyle(ChartLineStyleEnumStringType lineStyle) {
        this._lineStyle = lineStyle;
    }
    
    /**
     * Sets the value of field 'lineWidth'.
     * 
     * @param lineWidth the value of field 'lineWidth'.
     */
    public void setLineWidth(double lineWidth) {
        // Raising the flag marks the width as present even when it is 0.0.
        this._lineWidth = lineWidth;
        this._has_lineWidth = true;
    }
    
    /**
     * Sets the value of field 'markerSize'.
     * 
     * @param markerSize the value of field 'markerSize'.
     */
    public void setMarkerSize(int markerSize) {
        // Raising the flag marks the size as present, which lets validation apply the size range
        // to it.
        this._markerSize = markerSize;
        this._has_markerSize = true;
    }
    
    public void setMarkerStyle(MarkerStyleEnumStringType markerStyle) {
        this._markerStyle = markerStyle;
    }
    
    /**
     * Method unmarshalScatterPlotLineElements.
     * 
     * @param reader
     * @return the unmarshaled
     *         nl.ixvodex.fews.castor.ScatterPlotLineElements
     */
    public static nl.ixvodex.fews.castor.ScatterPlotLineElements unmarshalScatterPlotLineElements(java.io.Reader reader)
            throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        // Castor builds a new object from the reader, and the result is cast to this class.
        return (nl.ixvodex.fews.castor.ScatterPlotLineElements) org.exolab.castor.xml.Unmarshaller.unmarshal(
        nl.ixvodex.fews.castor.ScatterPlotLineElements.class, reader);
    }
    
    /**
     * Method validate.
     * 
     * @throws org.exolab.castor.xml.ValidationException if this object is an invalid instance
     *         according to the schema
     */
    public void validate() throws org.exolab.castor.xml.ValidationException {
        // A new Validator is created on each call and checks this object against its class
        // descriptor.
        org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
        validator.validate(this);
    }
    
}
