package nl.ixvodex.fews.common.security.openid;

import com.azure.core.client.traits.TokenCredentialTrait;
import com.azure.core.exception.HttpResponseException;
import com.azure.identity.DefaultAzureCredential;
import com.azure.identity.DefaultAzureCredentialBuilder;
import com.azure.security.keyvault.secrets.SecretClient;
import com.azure.security.keyvault.secrets.SecretClientBuilder;

import java.util.concurrent.Flow;

import nl.ixvodex.util.SystemUtils;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Reads secrets from Azure Key Vault. A missing vault name or secret name gives null, not an
 * exception.
 */
public final class AzureKeyvaultSecretsUtils {

    private static final Logger log = LogManager.getLogger();

    private AzureKeyvaultSecretsUtils() {
    }

    /**
     * Retrieves the secret value from Azure Key Vault.
     *
     * This method reads the Key Vault name, secret name, and client ID from environment variables and fetches the secret value
     * if all the required parameters are present.
     *
     * @param envPrefix prefix prepended to the names of the environment variables that are read
     * @param secretNameVariable name (without prefix) of the environment variable that holds the name of the secret
     * @return The secret value if successfully retrieved, or null if any of the required parameters are missing or invalid.
     */
    @Nullable
    public static String getKeyVaultClientSecretFromEnvVariable(String envPrefix, String secretNameVariable) {

        if (secretNameVariable == null || secretNameVariable.isEmpty()) {
            return null;
        }

        // With prefix "X_" this reads X_AZURE_KEY_VAULT_NAME; a null prefix becomes the text
        // "null".
        final String envKeyVaultName = "%sAZURE_KEY_VAULT_NAME".formatted(envPrefix);

        final String keyVaultName = SystemUtils.getenv(envKeyVaultName);

        if (keyVaultName == null || keyVaultName.isEmpty()) {
            return null;
        }

        // No separator is added, so prefix "X_" and variable "SECRET" read X_SECRET. That variable
        // holds the secret's name, not its value.
        final String envKeyVaultClientSecretName = envPrefix + secretNameVariable;
        final String keyVaultClientSecretName = SystemUtils.getenv(envKeyVaultClientSecretName);

        if (keyVaultClientSecretName == null || keyVaultClientSecretName.isEmpty()) {
            return null;
        }

        // The client id is optional; when absent the default credential chain is used below.
        final String envAzureKeyVaultClientId = "%sAZURE_KEY_VAULT_CLIENT_ID".formatted(envPrefix);
        final String azureKeyVaultClientId = SystemUtils.getenv(envAzureKeyVaultClientId);

        return getKeyVaultSecret(keyVaultClientSecretName, keyVaultName, azureKeyVaultClientId);
    }

    /**
     * Same as {@link #getKeyVaultClientSecretFromEnvVariable(String, String)}, but using explicitly defined
     * keyVaultName, keyVaultClientSecretName and azureKeyVaultClientId
     */
    @Nullable
    public static String getKeyVaultClientSecret(String keyVaultName, String keyVaultClientSecretName, String azureKeyVaultClientId) {
        if (keyVaultClientSecretName == null || keyVaultClientSecretName.isEmpty()) {
            return null;
        }
        if (keyVaultName == null || keyVaultName.isEmpty()) {
            return null;
        }

        return getKeyVaultSecret(keyVaultClientSecretName, keyVaultName, azureKeyVaultClientId);
    }

    @Nullable
    private static String getKeyVaultSecret(@NotNull String keyVaultClientSecretName, @NotNull String keyVaultName, String clientId) {

        SystemUtils.load(Flow.Publisher.class);
        SystemUtils.load(TokenCredentialTrait.class);

        // Unreachable from the public methods, which already return null for empty names.
        if (keyVaultClientSecretName.isEmpty() || keyVaultName.isEmpty()) {
            throw new IllegalStateException("Both the secret name and the key vault name have to be set");
        }

        // Null client id uses the default credential chain; otherwise a managed identity with that
        // client id.
        DefaultAzureCredential credential = clientId == null
                ? new DefaultAzureCredentialBuilder().build()
                : new DefaultAzureCredentialBuilder().managedIdentityClientId(clientId).build();

        // The vault URL is derived from the name: "myvault" gives the host
        // myvault.vault.azure.net.
        final SecretClient secretClient = new SecretClientBuilder().vaultUrl("https://%s.vault.azure.net".formatted(keyVaultName)).
                credential(credential).buildClient();
        try {
            return secretClient.getSecret(keyVaultClientSecretName).getValue();
        } catch (HttpResponseException e) {
            log.warn("Failed to get key vault secret %s from the key vault %s. %s", keyVaultClientSecretName, keyVaultName, e);
            return null;
        }
    }

}
