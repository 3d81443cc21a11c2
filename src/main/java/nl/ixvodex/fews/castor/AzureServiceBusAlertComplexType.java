package nl.ixvodex.fews.castor;

/**
 * Class AzureServiceBusAlertComplexType.
 */
public class AzureServiceBusAlertComplexType implements java.io.Serializable {
    private java.lang.String _serviceBusEndpoint;
    private java.lang.String _serviceBusMessageContentType;
    private java.util.ArrayList _serviceBusMessagePayloadList = new java.util.ArrayList();
    private java.lang.String _serviceBusMessagePayloadTemplate;
    private java.lang.String _serviceBusUrl;
    private java.lang.String _sharedAccessPolicyKeyName;
    private java.lang.String _sharedAccessPolicyKeyValue;


    /**
     * Method addServiceBusMessagePayload.
     * 
     * @param vServiceBusMessagePayload
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     */
    public void addServiceBusMessagePayload(
            final java.lang.String vServiceBusMessagePayload)
    throws java.lang.IndexOutOfBoundsException {
        this._serviceBusMessagePayloadList.add(vServiceBusMessagePayload);
    }

    /**
     * Returns the value of field 'serviceBusEndpoint'.
     * 
     * @return the value of field 'ServiceBusEndpoint'.
     */
    public java.lang.String getServiceBusEndpoint(
    ) {
        return this._serviceBusEndpoint;
    }

    /**
     * Returns the value of field 'serviceBusMessageContentType'.
     * 
     * @return the value of field 'ServiceBusMessageContentType'.
     */
    public java.lang.String getServiceBusMessageContentType(
    ) {
        return this._serviceBusMessageContentType;
    }

    /**
     * Method getServiceBusMessagePayload.
     * 
     * @param index
     * @throws java.lang.IndexOutOfBoundsException if the index
     * given is outside the bounds of the collection
     * @return the value of the
     * java.lang.String at the given index
     */
    public java.lang.String getServiceBusMessagePayload(
            final int index)
    throws java.lang.IndexOutOfBoundsException {
        // check bounds for index
        if (index < 0 || index >= this._serviceBusMessagePayloadList.size()) {
            throw new IndexOutOfBoundsException("getServiceBusMessagePayload: Index value '" + index + "' not in range [0.." + (this._serviceBusMessagePayloadList.size() - 1) + "]");
        }

        return (java.lang.String) _serviceBusMessagePayloadList.get(index);
    }

    /**
     * Method getServiceBusMessagePayload.Returns the contents of the collection in
     * an Array.
     * 
     * @return this collection as an Array
     */
    public java.lang.String[] getServiceBusMessagePayload(
    ) {
        java.lang.String[] array = new java.lang.String[0];
        return (java.lang.String[]) this._serviceBusMessagePayloadList.toArray(array);
    }

    /**
     * Method getServiceBusMessagePayloadCount.
     * 
     * @return the size of this collection
     */
    public int getServiceBusMessagePayloadCount(
    ) {
        return this._serviceBusMessagePayloadList.size();
    }

    public void marshal(
            final java.io.Writer out)
    throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
        org.exolab.castor.xml.Marshaller.marshal(this, out);
    }

    /**
     * Returns the value of field 'serviceBusMessagePayloadTemplate'.
     * 
     * @return the value of field 'ServiceBusMessagePayloadTemplate'.
     */
    public java.lang.String getServiceBusMessagePayloadTemplate(
    ) {
        return this._serviceBusMessagePayloadTemplate;
    }

    /**
     * Returns the value of field 'serviceBusUrl'.
     * 
     * @return the value of field 'ServiceBusUrl'.
     */
    public java.lang.String getServiceBusUrl(
    ) {
        return this._serviceBusUrl;
    }

    /**
     * Returns the value of field 'sharedAccessPolicyKeyName'.
     * 
     * @return the value of field 'SharedAccessPolicyKeyName'.
     */
    public java.lang.String getSharedAccessPolicyKeyName(
    ) {
        return this._sharedAccessPolicyKeyName;
    }

    /**
     * Returns the value of field 'sharedAccessPolicyKeyValue'.
     * 
     * @return the value of field 'SharedAccessPolicyKeyValue'.
     */
    public java.lang.String getSharedAccessPolicyKeyValue(
    ) {
        return this._sharedAccessPolicyKeyValue;
    }

    /**
     * Sets the value of field 'serviceBusEndpoint'.
     * 
     * @param serviceBusEndpoint the value of field 'serviceBusEndpoint'.
     */
    public void setServiceBusEndpoint(
            final java.lang.String serviceBusEndpoint) {
        this._serviceBusEndpoint = serviceBusEndpoint;
    }

    /**
     * Sets the value of field 'serviceBusMessageContentType'.
     * 
     * @param serviceBusMessageContentType the value of field 'serviceBusMessageContentType'.
     */
    public void setServiceBusMessageContentType(
            final java.lang.String serviceBusMessageContentType) {
        this._serviceBusMessageContentType = serviceBusMessageContentType;
    }

    /**
     * Sets the value of field 'serviceBusMessagePayloadTemplate'.
     * 
     * @param serviceBusMessagePayloadTemplate the value of field 'serviceBusMessagePayloadTemplate'.
     */
    public void setServiceBusMessagePayloadTemplate(
            final java.lang.String serviceBusMessagePayloadTemplate) {
        this._serviceBusMessagePayloadTemplate = serviceBusMessagePayloadTemplate;
    }

    /**
     * Sets the value of field 'serviceBusUrl'.
     * 
     * @param serviceBusUrl the value of field 'serviceBusUrl'.
     */
    public void setServiceBusUrl(
            final java.lang.String serviceBusUrl) {
        this._serviceBusUrl = serviceBusUrl;
    }

    /**
     * Sets the value of field 'sharedAccessPolicyKeyName'.
     * 
     * @param sharedAccessPolicyKeyName the value of field 'sharedAccessPolicyKeyName'.
     */
    public void setSharedAccessPolicyKeyName(
            final java.lang.String sharedAccessPolicyKeyName) {
        this._sharedAccessPolicyKeyName = sharedAccessPolicyKeyName;
    }

    /**
     * Sets the value of field 'sharedAccessPolicyKeyValue'.
     * 
     * @param sharedAccessPolicyKeyValue the value of field 'sharedAccessPolicyKeyValue'.
     */
    public void setSharedAccessPolicyKeyValue(
            final java.lang.String sharedAccessPolicyKeyValue) {
        this._sharedAccessPolicyKeyValue = sharedAccessPolicyKeyValue;
    }

}
