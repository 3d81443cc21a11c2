/*
 * Holds a user principal together with that user's role list; the list goes through
 * ObjectUtils.unsafe both when the constructor stores it and when getRoles returns it.
 */
package nl.ixvodex.fews.common.security.openid;

import com.sun.security.auth.UserPrincipal;

import java.util.List;

import nl.ixvodex.util.ObjectUtils;

public class WebServiceOpenIdConnectUser {
    private final UserPrincipal userPrincipal;

    private final List<String> roles;

    public WebServiceOpenIdConnectUser(final UserPrincipal userPrincipal, final List<String> roles) {
        this.userPrincipal = userPrincipal;
        this.roles = (List<String>)ObjectUtils.unsafe((List<?>)roles);
    }

    public UserPrincipal getUserPrincipal() {
        return this.userPrincipal;
    }

    public List<String> getRoles() {
        return (List<String>)ObjectUtils.unsafe((List<?>)this.roles);
    }

}
