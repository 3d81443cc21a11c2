/*
 * Holds a JWT string together with its role list and a name, all set once in the constructor into
 * final fields and returned unchanged by the getters.
 */
package nl.ixvodex.fews.common.security.openid;

import nl.ixvodex.util.UnmodifiableList;

public final class FewsJwtToken {

    private final String jwtToken;
    private final UnmodifiableList<String> roles;
    private final String name;

    public FewsJwtToken(String jwtToken, UnmodifiableList<String> roles, String name) {
        this.jwtToken = jwtToken;
        this.roles = roles;
        this.name = name;
    }

    public String getJwtToken() {
        return jwtToken;
    }

    public UnmodifiableList<String> getRoles() {
        return roles;
    }

    public String getName() {
        return name;
    }
}
