/*
 * Stand-in for the VPN client behind "Smart Switch", a device service (a VPN tunnel) that can't run
 * here: it keeps the connection state for the account and server it was connected with.
 */
package vpn;

/** The one VPN connection of the app. */
public final class VpnClient {
    private static final VpnClient INSTANCE = new VpnClient();

    private boolean connected;
    private String user = "";
    private String password = "";
    private String server = "";

    private VpnClient() {
    }

    public static VpnClient getInstance() {
        return INSTANCE;
    }

    /** Connects with the given account to the given server; a blank user or password is refused. */
    public synchronized void connect(String user, String password, String server) {
        if (user == null || user.trim().isEmpty() || password == null || password.trim().isEmpty()) {
            throw new IllegalArgumentException("VPN user and password are required");
        }
        this.user = user;
        this.password = password;
        this.server = server == null ? "" : server;
        connected = true;
    }

    public synchronized void disconnect() {
        connected = false;
    }

    public synchronized boolean isConnected() {
        return connected;
    }

    public synchronized String getUser() {
        return user;
    }

    public synchronized String getServer() {
        return server;
    }
}
