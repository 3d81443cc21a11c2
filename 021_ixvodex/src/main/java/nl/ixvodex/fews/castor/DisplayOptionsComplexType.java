/*
 * Data holder for one set of display options: a key, a preferred colour string, a line style, a
 * marker style and an optional integer marker size, read from and written to XML through Castor.
 * An int cannot be null, so the marker size has a separate presence flag. setMarkerSize sets that
 * flag, deleteMarkerSize clears it and hasMarkerSize reports it.
 */
package nl.ixvodex.fews.castor;

import java.io.Reader;
import java.io.Serializable;
import java.io.Writer;

import nl.ixvodex.fews.castor.types.ChartLineStyleEnumStringType;
import nl.ixvodex.fews.castor.types.MarkerStyleEnumStringType;

import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.Unmarshaller;
import org.exolab.castor.xml.Validator;
import org.xml.sax.ContentHandler;

public class DisplayOptionsComplexType implements Serializable {

    private String _key;
    private String _preferredColor;
    private ChartLineStyleEnumStringType _lineStyle;
    private MarkerStyleEnumStringType _markerStyle;
    private int _markerSize;
    /**
     * False until setMarkerSize runs; it separates an unset size from a real value of 0.
     */
    private boolean _has_markerSize;

    public DisplayOptionsComplexType()
    {
        super();
    } 

    public void deleteMarkerSize()
    {
        // Clears only the flag, so getMarkerSize keeps returning the last value set; callers
        // should check hasMarkerSize before using it.
        this._has_markerSize= false;
    }

    public String getKey()
    {
        return this._key;
    }

    public ChartLineStyleEnumStringType getLineStyle()
    {
        return this._lineStyle;
    }

    public int getMarkerSize()
    {
        return this._markerSize;
    }

    public MarkerStyleEnumStringType getMarkerStyle()
    {
        return this._markerStyle;
    }

    public String getPreferredColor()
    {
        return this._preferredColor;
    }

    public boolean hasMarkerSize()
    {
        return this._has_markerSize;
    }

    public boolean isValid()
    {
        try {
            validate();
        }
        catch (org.exolab.castor.xml.ValidationException vex) {
            return false;
        }
        return true;
    }

    public void marshal(final Writer out)
        throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException
    {
        Marshaller.marshal(this, out);
    }

    public void marshal(final ContentHandler handler)
        throws java.io.IOException, org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException
    {
        Marshaller.marshal(this, handler);
    }

    public void setKey(String key)
    {
        this._key = key;
    }

    public void setLineStyle(ChartLineStyleEnumStringType lineStyle)
    {
        this._lineStyle = lineStyle;
    }

    public void setMarkerSize(int markerSize)
    {
        this._markerSize = markerSize;
        // The flag is set for every value, so even setMarkerSize(0) counts as present.
        this._has_markerSize = true;
    }

    public void setMarkerStyle(MarkerStyleEnumStringType markerStyle)
    {
        this._markerStyle = markerStyle;
    }

    public void setPreferredColor(String preferredColor)
    {
        this._preferredColor = preferredColor;
    }

    public static nl.ixvodex.fews.castor.DisplayOptionsComplexType unmarshalDisplayOptionsComplexType(final Reader reader)
        throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException
    {
        // Castor builds a new object from the reader's XML; the cast matches the class passed in,
        // and failures come back as MarshalException or ValidationException.
        return (nl.ixvodex.fews.castor.DisplayOptionsComplexType) Unmarshaller.unmarshal(nl.ixvodex.fews.castor.DisplayOptionsComplexType.class, reader);
    }

    public void validate()
        throws org.exolab.castor.xml.ValidationException
    {
        // A new Validator is made on each call; its ValidationException reaches the caller here,
        // while isValid turns it into false.
        Validator validator = new Validator();
        validator.validate(this);
    }

}
