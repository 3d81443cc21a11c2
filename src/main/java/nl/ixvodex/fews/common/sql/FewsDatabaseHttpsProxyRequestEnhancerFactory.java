/*
 * Creates vjdbc request enhancers that add a "token" header to both connect and process requests.
 * The value is one random 10-character password per loaded class.
 */
package nl.ixvodex.fews.common.sql;

import de.simplicit.vjdbc.servlet.RequestEnhancer;
import de.simplicit.vjdbc.servlet.RequestEnhancerFactory;
import de.simplicit.vjdbc.servlet.RequestModifier;

import nl.ixvodex.util.PasswordGenerator;

public final class FewsDatabaseHttpsProxyRequestEnhancerFactory implements RequestEnhancerFactory {

    /**
     * This value is generated once at class initialisation, so every enhancer made in this JVM
     * sends the same token.
     */
    private static final String CONNECTION_TOKEN = PasswordGenerator.generatePassword(10);

    @Override public RequestEnhancer create() {
        return new RequestEnhancer() {
            @Override public void enhanceConnectRequest(RequestModifier modifier) {
                modifier.addRequestHeader("token", CONNECTION_TOKEN);
            }

            @Override public void enhanceProcessRequest(RequestModifier modifier) {
                modifier.addRequestHeader("token", CONNECTION_TOKEN);
            }
        };
    }
}
