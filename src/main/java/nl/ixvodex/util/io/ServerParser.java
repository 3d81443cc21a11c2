package nl.ixvodex.util.io;

import java.net.URL;

/**
 * Parses what a server at a url returns, logging in with the user name and password, into a
 * handler.
 */
public interface ServerParser<H> extends Parser<H> {
    void parse(URL url, String username, String password, H handler) throws Exception;
}
