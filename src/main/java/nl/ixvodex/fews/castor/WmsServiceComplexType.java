/*
 * Holds WMS service settings that Castor maps to XML: a base url, a download folder, numeric
 * limits, a preload switch and allowed grid plot group ids. Each primitive setting pairs a value
 * with a has-flag. The constructor seeds defaults in the value fields but leaves every flag false,
 * so has-methods report a setting as absent until its setter runs. Delete methods clear only the
 * flag.
 */
package nl.ixvodex.fews.castor;

import java.io.IOException;
import java.io.Reader;
import java.io.Serializable;
import java.io.Writer;

import org.exolab.castor.xml.MarshalException;
import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.Unmarshaller;
import org.exolab.castor.xml.ValidationException;
import org.exolab.castor.xml.Validator;
import org.xml.sax.ContentHandler;

public class WmsServiceComplexType
    implements Serializable
{

    private String _baseUrl;
    private long _clientCacheTimeout;
    /**
     * Presence flag for _clientCacheTimeout; it stays false after construction even though the
     * value holds a default.
     */
    private boolean _has_clientCacheTimeout;
    private long _imageMaxWidthHeight;
    private boolean _has_imageMaxWidthHeight;
    private boolean _preloadCapabilities;
    private boolean _has_preloadCapabilities;
    private String _wmsNetcdfDownloadFolder;
    private long _wmsMaxNumberOfCachedLayers;
    private boolean _has_wmsMaxNumberOfCachedLayers;
    private AllowedGridPlotGroupIdsComplexType _wmsAllowedGridPlotGroupIds;

    public WmsServiceComplexType()
    {
        // Defaults are written into the values only: a new object returns 900 from
        // getClientCacheTimeout() while hasClientCacheTimeout() is false.
        _clientCacheTimeout = 900L;
        _imageMaxWidthHeight = 10000000L;
        _preloadCapabilities = false;
        _wmsMaxNumberOfCachedLayers = 100L;
    }

    public void deleteClientCacheTimeout()
    {
        // After setClientCacheTimeout(60) then this call, getClientCacheTimeout() still returns
        // 60, not the default 900.
        _has_clientCacheTimeout = false;
    }

    public void deleteImageMaxWidthHeight()
    {
        _has_imageMaxWidthHeight = false;
    }

    public void deletePreloadCapabilities()
    {
        _has_preloadCapabilities = false;
    }

    public void deleteWmsMaxNumberOfCachedLayers()
    {
        _has_wmsMaxNumberOfCachedLayers = false;
    }

    public String getBaseUrl()
    {
        return _baseUrl;
    }

    public long getClientCacheTimeout()
    {
        return _clientCacheTimeout;
    }

    public long getImageMaxWidthHeight()
    {
        return _imageMaxWidthHeight;
    }

    public boolean getPreloadCapabilities()
    {
        return _preloadCapabilities;
    }

    public AllowedGridPlotGroupIdsComplexType getWmsAllowedGridPlotGroupIds()
    {
        return _wmsAllowedGridPlotGroupIds;
    }

    public long getWmsMaxNumberOfCachedLayers()
    {
        // Returns the stored value whether or not it was set, e.g. 100 on a new object.
        return _wmsMaxNumberOfCachedLayers;
    }

    public String getWmsNetcdfDownloadFolder()
    {
        return _wmsNetcdfDownloadFolder;
    }

    public boolean hasClientCacheTimeout()
    {
        return _has_clientCacheTimeout;
    }

    public boolean hasImageMaxWidthHeight()
    {
        return _has_imageMaxWidthHeight;
    }

    public boolean hasPreloadCapabilities()
    {
        return _has_preloadCapabilities;
    }

    public boolean hasWmsMaxNumberOfCachedLayers()
    {
        return _has_wmsMaxNumberOfCachedLayers;
    }

    public boolean isValid()
    {
        // Runs validate() and maps a ValidationException to false.
        try
        {
            validate();
        }
        catch(ValidationException vex)
        {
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

    public void setBaseUrl(String vBaseUrl)
    {
        _baseUrl = vBaseUrl;
    }

    public void setClientCacheTimeout(long vClientCacheTimeout)
    {
        _clientCacheTimeout = vClientCacheTimeout;
        // Both the value and the flag change together, so any explicit call, even with the default
        // value, counts as present.
        _has_clientCacheTimeout = true;
    }

    public void setImageMaxWidthHeight(long vImageMaxWidthHeight)
    {
        _imageMaxWidthHeight = vImageMaxWidthHeight;
        _has_imageMaxWidthHeight = true;
    }

    public void setPreloadCapabilities(boolean vPreloadCapabilities)
    {
        _preloadCapabilities = vPreloadCapabilities;
        _has_preloadCapabilities = true;
    }

    public void setWmsAllowedGridPlotGroupIds(AllowedGridPlotGroupIdsComplexType vWmsAllowedGridPlotGroupIds)
    {
        _wmsAllowedGridPlotGroupIds = vWmsAllowedGridPlotGroupIds;
    }

    public void setWmsMaxNumberOfCachedLayers(long vWmsMaxNumberOfCachedLayers)
    {
        _wmsMaxNumberOfCachedLayers = vWmsMaxNumberOfCachedLayers;
        _has_wmsMaxNumberOfCachedLayers = true;
    }

    public void setWmsNetcdfDownloadFolder(String vWmsNetcdfDownloadFolder)
    {
        _wmsNetcdfDownloadFolder = vWmsNetcdfDownloadFolder;
    }

    public static WmsServiceComplexType unmarshalWmsServiceComplexType(Reader reader)
        throws MarshalException, ValidationException
    {
        // Castor builds the instance from the reader; the returned Object is cast to this class.
        return (WmsServiceComplexType)Unmarshaller.unmarshal(nl.ixvodex.fews.castor.WmsServiceComplexType.class, reader);
    }

    public void validate()
        throws ValidationException
    {
        Validator validator = new Validator();
        // A new Castor Validator checks this object's fields against their validators and throws
        // ValidationException on a failure.
        validator.validate(this);
    }
}
