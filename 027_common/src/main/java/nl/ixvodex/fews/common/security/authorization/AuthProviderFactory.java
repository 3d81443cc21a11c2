/*
 * Builds an AuthProvider for whichever provider class the caller asks for, using three config
 * objects stored at construction. The Kiwis provider gets its client id, client secret and auth
 * URL from the OAuth2 block. The DigitalDelta provider also takes the user and a password from the
 * user/password config. The generic OAuth2 provider is built by CastorUtils from all three
 * objects. Any other class is rejected with an exception.
 */
package nl.ixvodex.fews.common.security.authorization;

import nl.ixvodex.fews.castor.OAuth2ConfigComplexType;
import nl.ixvodex.fews.castor.TimeSeriesImportGeneralComplexTypeChoice3;
import nl.ixvodex.fews.castor.UserAndPassword;
import nl.ixvodex.fews.castor.UserAndPasswordChoice;
import nl.ixvodex.fews.common.config.CastorUtils;
import nl.ixvodex.util.ConfigFile;
import nl.ixvodex.util.UserPassword;
import nl.ixvodex.util.io.auth.AuthProvider;
import nl.ixvodex.util.io.auth.DigitalDeltaAuth2TokenProvider;
import nl.ixvodex.util.io.auth.KiwisAuth2TokenProvider;
import nl.ixvodex.util.io.auth.OAuth2TokenProvider;

public class AuthProviderFactory {

    /**
     * Each field is stored as given and read only inside getProvider, and each branch reads only
     * the parts it needs; for example, the Kiwis branch never touches userAndPassword or
     * configFile.
     */
    private final TimeSeriesImportGeneralComplexTypeChoice3 authChoice;
    private final UserAndPassword userAndPassword;
    private final ConfigFile configFile;

    public AuthProviderFactory(TimeSeriesImportGeneralComplexTypeChoice3 authChoice, UserAndPassword userAndPassword, ConfigFile configFile) {
        this.authChoice = authChoice;
        this.userAndPassword = userAndPassword;
        this.configFile = configFile;
    }

    public final AuthProvider getProvider(Class<?> clazz) throws Exception {
        // Classes are compared with ==, so only the exact class object selects a branch, and a
        // subclass of a listed provider falls through to the exception.
        if(clazz == KiwisAuth2TokenProvider.class) {
            OAuth2ConfigComplexType oAuth2Config = authChoice.getOauth2Config();
            // An absent OAuth2 block means no Kiwis provider can be built, and the caller gets
            // null rather than an exception.
            if(oAuth2Config == null) return null;
            String authUrl = oAuth2Config.getAuthUrl();
            String clientId = oAuth2Config.getClientId();
            String clientSecret = oAuth2Config.getClientSecret();
            return new KiwisAuth2TokenProvider(UserPassword.create(clientId, clientSecret), authUrl);
        } else if(clazz == DigitalDeltaAuth2TokenProvider.class) {
            OAuth2ConfigComplexType oAuth2Config = authChoice.getOauth2Config();
            final UserAndPasswordChoice ppChoice = userAndPassword.getUserAndPasswordChoice();

            String password;
            // The plain password wins when it is set; otherwise the encrypted form is handed on as
            // it is, with no decryption in this method.
            if(ppChoice.getPassword() != null) {
                password = ppChoice.getPassword();
            } else {
                password = ppChoice.getEncryptedPassword();
            }
            return new DigitalDeltaAuth2TokenProvider(oAuth2Config.getAuthUrl(), userAndPassword.getUser(), password, oAuth2Config.getClientId(), oAuth2Config.getClientSecret());
        } else if(clazz == OAuth2TokenProvider.class) {
           return CastorUtils.createAuthProviderFromCastor(authChoice, userAndPassword, configFile);
        }
        // Reached for every class not matched by the three branches above.
        throw new Exception("Not implemented yet.");
    }

}
