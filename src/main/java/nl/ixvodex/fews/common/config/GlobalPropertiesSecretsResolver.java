package nl.ixvodex.fews.common.config;

import com.azure.core.client.traits.TokenCredentialTrait;
import com.azure.core.credential.AccessToken;
import com.azure.identity.DefaultAzureCredential;
import com.azure.identity.DefaultAzureCredentialBuilder;
import com.azure.security.keyvault.secrets.SecretClient;
import com.azure.security.keyvault.secrets.SecretClientBuilder;

import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.SystemUtils;
import nl.ixvodex.util.UnmodifiableList;

import org.reactivestreams.Publisher;

/**
 * Provider for secrets from azure key vault
 */
final class GlobalPropertiesSecretsResolver {

    static final UnmodifiableList<Class<?>> DEPENDENCIES = Clasz.classes.<Class<?>>clasz().list(new Class<?>[]{
            SecretClientBuilder.class, AccessToken.class, Publisher.class, TokenCredentialTrait.class
    });

    private final SecretClient secretClient;

    /**
     * Constructor for the SecretsResolver.
     *
     * @param prefix The prefix to use when retrieving environment variables can be empty
     */
    GlobalPropertiesSecretsResolver(final String prefix) {
        // The variable name is the prefix plus AZURE_KEY_VAULT_NAME, so prefix "X_" reads
        // X_AZURE_KEY_VAULT_NAME.
        final String vaultName = SystemUtils.getenv("%sAZURE_KEY_VAULT_NAME".formatted(prefix));
        // Without a vault name no client is built and construction fails.
        if (vaultName == null)
            throw new IllegalStateException("%sAZURE_KEY_VAULT_NAME environment variable is missing".formatted(prefix));
        final String clientId = SystemUtils.getenv("%sAZURE_KEY_VAULT_CLIENT_ID".formatted(prefix));
        // Without a client id the default credential chain is used; with one, that managed
        // identity is selected.
        final DefaultAzureCredential credential = (clientId == null) ?
                new DefaultAzureCredentialBuilder().build() :
                new DefaultAzureCredentialBuilder().managedIdentityClientId(clientId).build();
        secretClient = new SecretClientBuilder().vaultUrl("https://%s.vault.azure.net".formatted(vaultName))
                .credential(credential).buildClient();
    }

    /**
     * Fetch the secret with name {@code secretName} from key vault.
     *
     * @param secretName The name of the secret to fetch
     * @return The value of the secret
     */
    String getSecret(final String secretName) {
        // Every call asks the vault again; nothing is cached here.
        return secretClient.getSecret(secretName).getValue();
    }

}
