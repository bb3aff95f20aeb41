/*
 * Holds the broker address, the connect options and the optional TLS source that Connection uses.
 * getDefault builds a fresh instance on every call, so changes to one ConnOpt never reach another.
 */
package renranex.cloud.kit.mqtt;

import android.content.Context;

import java.io.InputStream;

/**
 * Where and how Connection reaches the MQTT broker. The default is the cloud message broker on plain
 * tcp, without credentials.
 */
public class ConnConfig {
    private final String host;
    private final int port;
    /**
     * The reference is final but the object is mutable: callers set credentials and flags on the
     * returned ConnOpt in place.
     */
    private final ConnOpt connOpt = new ConnOpt();
    private ConnTls connTls;

    /**
     * Host and port are fixed once the config is built; afterwards only the ConnOpt fields can
     * change.
     */
    public ConnConfig(String host, int port) {
        this.host = host;
        this.port = port;
    }

    public static ConnConfig getDefault() {
        return new ConnConfig("mqtt.cloudgame.example", 1883);
    }

    public String getHost() {
        return host;
    }

    public int getPort() {
        return port;
    }

    public ConnOpt getConnOpt() {
        return connOpt;
    }

    /** Null for plain tcp. */
    public ConnTls getConnTls() {
        return connTls;
    }

    @Override
    public String toString() {
        // Prints the host, the port and whether TLS is set, and leaves out user and psw.
        return "ConnConfig{" + host + ":" + port + (connTls != null ? " tls" : "") + "}";
    }

    public static class ConnOpt {
        public boolean cleansession = true;
        public int timeout = 10;
        public int keepalive = 60;
        public boolean autoreconnect = true;
        public String user;
        public String psw;
    }

    /** The client certificate and the CA for ssl://, each a key store of getType(). */
    public interface ConnTls {
        InputStream readClient(Context context);

        InputStream readCa(Context context);

        String getType();

        String getCertPsw();

        String getAlgorithm();

        String getProtocol();
    }
}
