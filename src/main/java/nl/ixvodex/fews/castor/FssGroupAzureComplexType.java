package nl.ixvodex.fews.castor;

import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.Unmarshaller;

/**
 * Class FssGroupAzureComplexType.
 *
 */
public class FssGroupAzureComplexType implements java.io.Serializable {


    //--------------------------/
    //- Class/Member Variables -/
    //--------------------------/

    /**
     * The Fews FSS group which this unit will join/leave using
     * Azure.
     *  
     */
    private String _fssGroup;

    /**
     * The TenantId of the user/service principal used by this
     * application to perform start and stop of VMs.
     *  
     */
    private String _tenantId;

    /**
     * The SubscriptionId of the user/service principal used by this
     * application to perform start and stop of VMs.
     *  
     */
    private String _subscriptionId;

    /**
     * The specific resourceGroup assigned to the user/service
     * principal.
     *  
     */
    private String _resourceGroup;

    /**
     * The Oauth2 Client ID (application object ) of the
     * service-principal
     *  
     */
    private String _clientId;

    /**
     * The Oauth2 Client Secret (authentication-key) of the
     * service-principal
     *  
     */
    private String _clientSecret;

    /**
     * If set to true this FEWS instance start the defined VM when
     * starting up and when shutting down tasks are finished, the VM
     * will be deallocated.
     *  
     */
    private boolean _autoDeallocateFssVMs = true;

    /**
     * keeps track of state for field: _autoDeallocateFssVMs
     */
    private boolean _has_autoDeallocateFssVMs;


    //----------------/
    //- Constructors -/
    //----------------/

    public FssGroupAzureComplexType() {
        // Settings for joining and leaving an FSS group through Azure. The six String fields have
        // no presence flags, so null means unset. Only autoDeallocateFssVMs tracks presence,
        // because a boolean cannot be null.
        super();
    }


    //-----------/
    //- Methods -/
    //-----------/

    /**
     * Method deleteAutoDeallocateFssVMs.
     */
    public void deleteAutoDeallocateFssVMs(
            ) {
        // Only the flag is cleared. The stored value is kept, so the getter still returns the last
        // value set, or true if it was never set.
        this._has_autoDeallocateFssVMs= false;
    }

    /**
     * Returns the value of field 'autoDeallocateFssVMs'. The field
     * 'autoDeallocateFssVMs' has the following description: If set
     * to true this FEWS instance start the defined VM when starting
     * up and when shutting down tasks are finished, the VM will be
     * deallocated.
     *  
     * 
     * @return the value of field 'AutoDeallocateFssVMs'.
     */
    public boolean getAutoDeallocateFssVMs(
            ) {
        // Returns true when never set, because of the field initializer; use
        // hasAutoDeallocateFssVMs to learn whether a value was given.
        return this._autoDeallocateFssVMs;
    }

    /**
     * Returns the value of field 'clientId'. The field 'clientId'
     * has the following description: The Oauth2 Client ID
     * (application object ) of the service-principal
     *  
     * 
     * @return the value of field 'ClientId'.
     */
    public String getClientId(
            ) {
        // Returns null until setClientId is called.
        return this._clientId;
    }

    /**
     * Returns the value of field 'clientSecret'. The field
     * 'clientSecret' has the following description: The Oauth2
     * Client Secret (authentication-key) of the service-principal
     *  
     * 
     * @return the value of field 'ClientSecret'.
     */
    public String getClientSecret(
            ) {
        // Returned exactly as stored; this class does no masking or transformation.
        return this._clientSecret;
    }

    /**
     * Returns the value of field 'fssGroup'. The field 'fssGroup'
     * has the following description: The Fews FSS group which this
     * unit will join/leave using Azure.
     *  
     * 
     * @return the value of field 'FssGroup'.
     */
    public String getFssGroup(
            ) {
        // Returns null until setFssGroup is called.
        return this._fssGroup;
    }

    /**
     * Returns the value of field 'resourceGroup'. The field
     * 'resourceGroup' has the following description: The specific
     * resourceGroup assigned to the user/service principal.
     *  
     * 
     * @return the value of field 'ResourceGroup'.
     */
    public String getResourceGroup(
            ) {
        // Returns null until setResourceGroup is called.
        return this._resourceGroup;
    }

    /**
     * Returns the value of field 'subscriptionId'. The field
     * 'subscriptionId' has the following description: The
     * SubscriptionId of the user/service principal used by this
     * application to perform start and stop of VMs.
     *  
     * 
     * @return the value of field 'SubscriptionId'.
     */
    public String getSubscriptionId(
            ) {
        // Returns null until setSubscriptionId is called.
        return this._subscriptionId;
    }

    /**
     * Returns the value of field 'tenantId'. The field 'tenantId'
     * has the following description: The TenantId of the
     * user/service principal used by this application to perform
     * start and stop of VMs.
     *  
     * 
     * @return the value of field 'TenantId'.
     */
    public String getTenantId(
            ) {
        // Returns null until setTenantId is called.
        return this._tenantId;
    }

    /**
     * Method hasAutoDeallocateFssVMs.
     * 
     * @return true if at least one AutoDeallocateFssVMs has been
     * added
     */
    public boolean hasAutoDeallocateFssVMs(
            ) {
        // True only after setAutoDeallocateFssVMs and before deleteAutoDeallocateFssVMs.
        return this._has_autoDeallocateFssVMs;
    }

    /**
     * Method isValid.
     * 
     * @return true if this object is valid according to the schema
     */
    public boolean isValid(
            ) {
        // The ValidationException is swallowed, so the caller learns only pass or fail; call
        // validate to get the reason.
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
    public void marshal(
            final java.io.Writer out)
                    throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        // May throw ValidationException, so an object that fails validation can fail here before
        // anything is written.
        Marshaller.marshal(this, out);
    }

    /**
     * Method marshal.
     * 
     * @param handler
     */
    public void marshal(
            final org.xml.sax.ContentHandler handler)
                    throws java.io.IOException, org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        Marshaller.marshal(this, handler);
    }

    /**
     * Sets the value of field 'autoDeallocateFssVMs'. The field
     * 'autoDeallocateFssVMs' has the following description: If set
     * to true this FEWS instance start the defined VM when starting
     * up and when shutting down tasks are finished, the VM will be
     * deallocated.
     *  
     * 
     * @param autoDeallocateFssVMs the value of field
     * 'autoDeallocateFssVMs'.
     */
    public void setAutoDeallocateFssVMs(
            final boolean autoDeallocateFssVMs) {
        // Sets the flag even when the value equals the default true, so an explicit true counts as
        // given.
        this._autoDeallocateFssVMs = autoDeallocateFssVMs;
        this._has_autoDeallocateFssVMs = true;
    }

    /**
     * Sets the value of field 'clientId'. The field 'clientId' has
     * the following description: The Oauth2 Client ID (application
     * object ) of the service-principal
     *  
     * 
     * @param clientId the value of field 'clientId'.
     */
    public void setClientId(
            final String clientId) {
        // Accepts null and empty strings without any check; the String setters below behave the
        // same way.
        this._clientId = clientId;
    }

    /**
     * Sets the value of field 'clientSecret'. The field
     * 'clientSecret' has the following description: The Oauth2
     * Client Secret (authentication-key) of the service-principal
     *  
     * 
     * @param clientSecret the value of field 'clientSecret'.
     */
    public void setClientSecret(
            final String clientSecret) {
        // Stored as given, with no copy or encoding.
        this._clientSecret = clientSecret;
    }

    /**
     * Sets the value of field 'fssGroup'. The field 'fssGroup' has
     * the following description: The Fews FSS group which this unit
     * will join/leave using Azure.
     *  
     * 
     * @param fssGroup the value of field 'fssGroup'.
     */
    public void setFssGroup(
            final String fssGroup) {
        this._fssGroup = fssGroup;
    }

    /**
     * Sets the value of field 'resourceGroup'. The field
     * 'resourceGroup' has the following description: The specific
     * resourceGroup assigned to the user/service principal.
     *  
     * 
     * @param resourceGroup the value of field 'resourceGroup'.
     */
    public void setResourceGroup(
            final String resourceGroup) {
        this._resourceGroup = resourceGroup;
    }

    /**
     * Sets the value of field 'subscriptionId'. The field
     * 'subscriptionId' has the following description: The
     * SubscriptionId of the user/service principal used by this
     * application to perform start and stop of VMs.
     *  
     * 
     * @param subscriptionId the value of field 'subscriptionId'.
     */
    public void setSubscriptionId(
            final String subscriptionId) {
        this._subscriptionId = subscriptionId;
    }

    /**
     * Sets the value of field 'tenantId'. The field 'tenantId' has
     * the following description: The TenantId of the user/service
     * principal used by this application to perform start and stop
     * of VMs.
     *  
     * 
     * @param tenantId the value of field 'tenantId'.
     */
    public void setTenantId(
            final String tenantId) {
        this._tenantId = tenantId;
    }

    /**
     * Method unmarshalFssGroupAzureComplexType.
     * 
     * @param reader
     * @return the unmarshaled
     * nl.ixvodex.fews.castor.FssGroupAzureComplexType
     */
    public static nl.ixvodex.fews.castor.FssGroupAzureComplexType unmarshalFssGroupAzureComplexType(
            final java.io.Reader reader)
                    throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        // The cast matches the class passed to unmarshal.
        return (nl.ixvodex.fews.castor.FssGroupAzureComplexType) Unmarshaller.unmarshal(nl.ixvodex.fews.castor.FssGroupAzureComplexType.class, reader);
    }

    /**
     * Method validate.
     * 
     * @throws org.exolab.castor.xml.ValidationException if this
     * object is an invalid instance according to the schema
     */
    public void validate(
            )
                    throws org.exolab.castor.xml.ValidationException {
        // A new Validator is created on every call, and the checks come from this class's
        // descriptor.
        final org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
        validator.validate(this);
    }

}
