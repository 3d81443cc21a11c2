/*
 * Holds one WMS layer configuration that names its server through a connection id rather than a
 * url. Otherwise it carries the same version and geo datum sequence, ordered layer-name list,
 * option groups and scale range. Castor reads and writes it as XML. Its two optional booleans each
 * keep a value plus a presence flag, and the flag alone records whether the value was given. The
 * layer-name list is built once in the constructor and is then only changed in place.
 */
package nl.ixvodex.fews.castor;

import java.io.IOException;
import java.io.Reader;
import java.io.Serializable;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Enumeration;

import org.exolab.castor.util.IteratorEnumeration;
import org.exolab.castor.xml.MarshalException;
import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.Unmarshaller;
import org.exolab.castor.xml.ValidationException;
import org.exolab.castor.xml.Validator;
import org.xml.sax.ContentHandler;

public class WmsLayerComplexTypeChoiceSequence2
    implements Serializable
{

    /**
     * Plain reference with no presence flag; null means no connection id was set.
     */
    private String _connectionId;
    private WmsVersionAndGeoDatumSequence _wmsVersionAndGeoDatumSequence;
    private ArrayList _wmsLayerNameList;
    private WmsImageOptionsGroup _wmsImageOptionsGroup;
    private WmsVendorParametersGroup _wmsVendorParametersGroup;
    private boolean _visible;
    private boolean _has_visible;
    /**
     * Value and presence flag for the tooltip setting; hasToolTipAvailable(), not the value, tells
     * whether it was supplied.
     */
    private boolean _toolTipAvailable;
    private boolean _has_toolTipAvailable;
    private ScaleRange _scaleRange;

    public WmsLayerComplexTypeChoiceSequence2()
    {
        // The list always exists, so the count is 0 rather than a null error on a fresh object.
        _wmsLayerNameList = new ArrayList();
    }

    public void addWmsLayerName(String vWmsLayerName)
        throws IndexOutOfBoundsException
    {
        _wmsLayerNameList.add(vWmsLayerName);
    }

    public void addWmsLayerName(int index, String vWmsLayerName)
        throws IndexOutOfBoundsException
    {
        // Inserting at index 0 on a list of "a","b" gives the new name first and moves "a" to
        // index 1.
        _wmsLayerNameList.add(index, vWmsLayerName);
    }

    public void clearWmsLayerName()
    {
        _wmsLayerNameList.clear();
    }

    public void deleteToolTipAvailable()
    {
        // The stored value is left as it was; a later getToolTipAvailable() still returns whatever
        // was last set.
        _has_toolTipAvailable = false;
    }

    public void deleteVisible()
    {
        _has_visible = false;
    }

    public Enumeration enumerateWmsLayerName()
    {
        // Enumerates the list itself, not a copy, so it must not be modified until the enumeration
        // is finished.
        return new IteratorEnumeration(_wmsLayerNameList.iterator());
    }

    public String getConnectionId()
    {
        return _connectionId;
    }

    public ScaleRange getScaleRange()
    {
        return _scaleRange;
    }

    public boolean getToolTipAvailable()
    {
        return _toolTipAvailable;
    }

    public boolean getVisible()
    {
        return _visible;
    }

    public WmsImageOptionsGroup getWmsImageOptionsGroup()
    {
        return _wmsImageOptionsGroup;
    }

    public String getWmsLayerName(int index)
        throws IndexOutOfBoundsException
    {
        if(index < 0 || index > _wmsLayerNameList.size())
        {
            throw new IndexOutOfBoundsException();
        } else
        {
            return (String)_wmsLayerNameList.get(index);
        }
    }

    public String[] getWmsLayerName()
    {
        int size = _wmsLayerNameList.size();
        String array[] = new String[size];
        for(int index = 0; index < size; index++)
        {
            // Each element is cast to String, so any other object type in the list would throw
            // ClassCastException here.
            array[index] = (String)_wmsLayerNameList.get(index);
        }

        return array;
    }

    public int getWmsLayerNameCount()
    {
        // Current number of names, e.g. 0 right after construction or after clearWmsLayerName().
        return _wmsLayerNameList.size();
    }

    public WmsVendorParametersGroup getWmsVendorParametersGroup()
    {
        return _wmsVendorParametersGroup;
    }

    /**
     * The wms version of the version and geo datum sequence as a version options group; null
     * when no version is configured.
     */
    public WmsVersionOptionsGroup getWmsVersionOptionsGroup()
    {
        // With no sequence, or a sequence whose version is null, no group is produced and null is
        // returned.
        if (_wmsVersionAndGeoDatumSequence == null || _wmsVersionAndGeoDatumSequence.getWmsVersion() == null) return null;
        final WmsVersionOptionsGroup res = new WmsVersionOptionsGroup();
        // The version object is converted with toString() into a newly built group on each call.
        res.setWmsVersion(_wmsVersionAndGeoDatumSequence.getWmsVersion().toString());
        return res;
    }

    public WmsVersionAndGeoDatumSequence getWmsVersionAndGeoDatumSequence()
    {
        return _wmsVersionAndGeoDatumSequence;
    }

    public boolean hasToolTipAvailable()
    {
        return _has_toolTipAvailable;
    }

    public boolean hasVisible()
    {
        return _has_visible;
    }

    public boolean isValid()
    {
        try
        {
            validate();
        }
        catch(ValidationException vex)
        {
            // A failed validation becomes false instead of an exception; the reason is discarded.
            return false;
        }
        return true;
    }

    public void marshal(Writer out)
        throws MarshalException, ValidationException
    {
        Marshaller.marshal(this, out);
    }

    public void marshal(ContentHandler handler)
        throws IOException, MarshalException, ValidationException
    {
        Marshaller.marshal(this, handler);
    }

    public boolean removeWmsLayerName(String vWmsLayerName)
    {
        return _wmsLayerNameList.remove(vWmsLayerName);
    }

    public void setConnectionId(String vConnectionId)
    {
        _connectionId = vConnectionId;
    }

    public void setScaleRange(ScaleRange vScaleRange)
    {
        _scaleRange = vScaleRange;
    }

    public void setToolTipAvailable(boolean vToolTipAvailable)
    {
        _toolTipAvailable = vToolTipAvailable;
        // Setting the value always marks it present, so setToolTipAvailable(false) makes
        // hasToolTipAvailable() true.
        _has_toolTipAvailable = true;
    }

    public void setVisible(boolean vVisible)
    {
        _visible = vVisible;
        _has_visible = true;
    }

    public void setWmsImageOptionsGroup(WmsImageOptionsGroup vWmsImageOptionsGroup)
    {
        _wmsImageOptionsGroup = vWmsImageOptionsGroup;
    }

    public void setWmsLayerName(int index, String vWmsLayerName)
        throws IndexOutOfBoundsException
    {
        if(index < 0 || index > _wmsLayerNameList.size())
        {
            throw new IndexOutOfBoundsException();
        } else
        {
            // ArrayList.set replaces an existing element and never grows the list, so index must
            // refer to a name already present.
            _wmsLayerNameList.set(index, vWmsLayerName);
            return;
        }
    }

    public void setWmsLayerName(String wmsLayerNameArray[])
    {
        // The whole list is replaced: after passing {"x","y"} the count is 2 whatever it held
        // before.
        _wmsLayerNameList.clear();
        for(int index = 0; index < wmsLayerNameArray.length; index++)
        {
            _wmsLayerNameList.add(wmsLayerNameArray[index]);
        }

    }

    public void setWmsVendorParametersGroup(WmsVendorParametersGroup vWmsVendorParametersGroup)
    {
        _wmsVendorParametersGroup = vWmsVendorParametersGroup;
    }

    public void setWmsVersionAndGeoDatumSequence(WmsVersionAndGeoDatumSequence vWmsVersionAndGeoDatumSequence)
    {
        _wmsVersionAndGeoDatumSequence = vWmsVersionAndGeoDatumSequence;
    }

    public static WmsLayerComplexTypeChoiceSequence2 unmarshalWmsLayerComplexTypeChoiceSequence2(Reader reader)
        throws MarshalException, ValidationException
    {
        // Static entry point: Castor builds the object from the reader and the result is cast to
        // this type.
        return (WmsLayerComplexTypeChoiceSequence2)Unmarshaller.unmarshal(nl.ixvodex.fews.castor.WmsLayerComplexTypeChoiceSequence2.class, reader);
    }

    public void validate()
        throws ValidationException
    {
        Validator validator = new Validator();
        // Checks the object with a freshly made Castor Validator and throws ValidationException
        // when a constraint fails.
        validator.validate(this);
    }
}
