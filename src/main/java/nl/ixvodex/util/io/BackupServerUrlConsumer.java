package nl.ixvodex.util.io;

import java.net.URL;

/**
 * A server parser or serializer that can fall back on other server urls when the configured one
 * does not answer, and that takes the connection time out (milliseconds) of the configuration.
 */
public interface BackupServerUrlConsumer {
    void setBackupServerUrls(URL[] backupServerUrls);

    void setConnectionTimeout(int connectionTimeOut);
}
