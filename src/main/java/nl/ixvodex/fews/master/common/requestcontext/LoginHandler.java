/*
 * Answers JAAS login callbacks with one user name and password fixed at construction: a name
 * callback gets the user, and a password callback gets a new char array of the password.
 */
package nl.ixvodex.fews.master.common.requestcontext;

import javax.security.auth.callback.Callback;
import javax.security.auth.callback.CallbackHandler;
import javax.security.auth.callback.NameCallback;
import javax.security.auth.callback.PasswordCallback;
import javax.security.auth.callback.UnsupportedCallbackException;

/**
 * Answers the JAAS login callbacks with the proxy user and password.
 */
public class LoginHandler implements CallbackHandler {
	private final String user;
	private final String password;

	/**
	 * The password must not be null if a PasswordCallback arrives.
	 */
	public LoginHandler(String user, String password) {
		this.user = user;
		this.password = password;
	}

	/**
	 * Callbacks are answered in array order, and the first unsupported one throws, so any later
	 * callbacks stay unanswered.
	 */
	public void handle(Callback[] callbacks) throws UnsupportedCallbackException {
		for (Callback callback : callbacks) {
			if (callback instanceof NameCallback) {
				((NameCallback)callback).setName(user);
			} else if (callback instanceof PasswordCallback) {
				((PasswordCallback)callback).setPassword(password.toCharArray());
			} else {
				throw new UnsupportedCallbackException(callback);
			}
		}
	}
}
