/*
 * Resolves percent-variable keys to runtime values: the environment's VJDBC port, a fixed local
 * host name, a port from a system property and the systemroot environment variable.
 */
package nl.ixvodex.fews.gui;

import java.text.ParseException;

import nl.ixvodex.fews.gui.explorer.FewsEnvironment;
import nl.ixvodex.util.SystemUtils;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.text.Translator;

public class PercentVariableTranslator implements Translator {
    private final FewsEnvironment environment;

    public PercentVariableTranslator(FewsEnvironment environment) {
        if(environment == null) throw new IllegalArgumentException("environment == null");
        this.environment = environment;
    }

    @Override
    public String translate(String key) throws ParseException {
        // Checks run in order; any key ending in systemroot, ignoring case, reads that environment
        // variable, and an unknown key comes back wrapped in percent signs, unchanged.
        if(TextUtils.equals(key, "VJDBC_PORT")) return Integer.toString(environment.getVJDBCPort(true));
        else if(TextUtils.equals(key, "HOSTNAME")) return "localhost";
        else if(TextUtils.equals(key, "PORT")) return System.getProperty("legacyPiServicePort", "-1");
        else if(TextUtils.endsWithIgnoreCase(key, "systemroot")) return SystemUtils.getenv("systemroot");
        else return '%' + key + '%';
    }
}
