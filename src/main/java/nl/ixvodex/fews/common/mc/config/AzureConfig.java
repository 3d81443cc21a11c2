/*
 * Holds the credentials and location needed to manage cloud virtual machines through the Azure
 * management API, and derives from them the token request and the per-VM REST URLs. A non-empty
 * clientId selects an explicit client-credentials login against the tenant; without it, tokens
 * come from the VM's managed identity endpoint and no body parameters are sent. NONE is an
 * instance with every string null and auto-deallocation off.
 */
package nl.ixvodex.fews.common.mc.config;

import java.util.Collections;
import java.util.List;

import javax.annotation.Nullable;

import nl.ixvodex.fews.common.security.openid.RequestParameter;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.NoneConstructor;
import nl.ixvodex.util.ReferencesOtherNones;

public final class AzureConfig {

    public static final Clasz<AzureConfig> clasz = Clasz.get(AzureConfig.class);

    public static final AzureConfig NONE = new AzureConfig();

    @Nullable
    private final String clientId, clientSecret, resourceGroup, subscriptionId, tenantId;
    private final boolean autoDeallocateFssVMs;
    @Nullable
    private final String fssGroupId;

    public AzureConfig(final String clientId, final String clientSecret, final String resourceGroup, final String subscriptionId, final String tenantId, final boolean autoDeallocateFssVMs, final String fssGroupId) {
        this.clientId = clientId;
        this.clientSecret = clientSecret;
        this.resourceGroup = resourceGroup;
        this.subscriptionId = subscriptionId;
        this.tenantId = tenantId;
        this.autoDeallocateFssVMs = autoDeallocateFssVMs;
        this.fssGroupId = fssGroupId;
    }

    @NoneConstructor(ReferencesOtherNones.NO)
    private AzureConfig() {
        // Chained assignment sets all five credential fields to null; each final field is still
        // assigned exactly once.
        clientId = clientSecret = resourceGroup = subscriptionId = tenantId = null;
        autoDeallocateFssVMs = false;
        fssGroupId = null;
    }

    @Nullable
    public String getClientId() {
        return clientId;
    }

    @Nullable
    public String getClientSecret() {
        return clientSecret;
    }

    public boolean isAutoDeallocateFssVMs() {
        return autoDeallocateFssVMs;
    }

    @Nullable
    public String getFssGroupId() {
        return fssGroupId;
    }

    public List<RequestParameter> getTokenBodyPostParameters() {
        // Uses the same test as getTokenUrl, so the body and the URL always belong to the same
        // login mode; both returned lists are unmodifiable.
        if (isOnPremiseConfiguration()) {
            return List.of(new RequestParameter("Content-Type", "x-www-form-urlencoded"),
                           new RequestParameter("grant_type", "client_credentials"),
                           new RequestParameter("client_id", clientId),
                           new RequestParameter("client_secret", clientSecret),
                           new RequestParameter("resource", getAzureManagementApiUrl()));
        } else {
            return Collections.emptyList();
        }
    }

    public String getTokenUrl() {
        if (isOnPremiseConfiguration()) {
            return String.format("https://login.microsoftonline.com/%s/oauth2/token", tenantId);
        } else {
            // token from the managed identity endpoint of the VM
            return "http://169.254.169.254/metadata/identity/oauth2/token?api-version=2021-02-01&resource=https://management.azure.com/";
        }
    }

    /**
     * The base ends in a slash, which the VM URL formats rely on by placing "subscriptions"
     * directly after it.
     */
    public static String getAzureManagementApiUrl() {
        return "https://management.azure.com/";
    }

    public String getAvailableVirtualMachinesUrl(){
        // Lists VMs in the configured subscription and resource group; with NONE or null ids,
        // String.format writes the text "null" into the path.
        return String.format("%ssubscriptions/%s/resourceGroups/%s/providers/Microsoft.Compute/virtualMachines?api-version=2023-03-01", getAzureManagementApiUrl(), subscriptionId, resourceGroup);
    }

    public String getStartVmUrl(final String vmName){
        return String.format("%ssubscriptions/%s/resourceGroups/%s/providers/Microsoft.Compute/virtualMachines/%s/start?api-version=2023-03-01", getAzureManagementApiUrl(), subscriptionId, resourceGroup, vmName);
    }

    public String getHibernateVmUrl(final String vmName){
        // Builds the deallocate action URL for vmName, sharing the subscription and resource group
        // prefix of the other VM URLs.
        return String.format("%ssubscriptions/%s/resourceGroups/%s/providers/Microsoft.Compute/virtualMachines/%s/deallocate?api-version=2023-03-01", getAzureManagementApiUrl(), subscriptionId, resourceGroup, vmName);
    }

    public String getVmInstanceStateUrl(final String vmName) {
        return String.format("%ssubscriptions/%s/resourceGroups/%s/providers/Microsoft.Compute/virtualMachines/%s/instanceView?api-version=2023-03-01", getAzureManagementApiUrl(), subscriptionId, resourceGroup, vmName);
    }

    public boolean isOnPremiseConfiguration() {
        // Null and empty clientId both mean managed-identity mode; a whitespace-only clientId
        // counts as configured.
        return clientId != null && !clientId.isEmpty();
    }
}
