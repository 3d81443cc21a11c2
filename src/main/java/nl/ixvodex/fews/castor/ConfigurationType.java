/*
 * Serializable bean holding a single SMTP configuration object; the getter returns and the setter
 * replaces that one reference, which stays null until set.
 */
package nl.ixvodex.fews.castor;

/**
 * The mail server configuration of an e-mail alert.
 */
public class ConfigurationType implements java.io.Serializable {

    private nl.ixvodex.fews.castor.SmtpconfigurationType _smtp;

    public nl.ixvodex.fews.castor.SmtpconfigurationType getSmtp() {
        return this._smtp;
    }

    public void setSmtp(final nl.ixvodex.fews.castor.SmtpconfigurationType smtp) {
        this._smtp = smtp;
    }
}
