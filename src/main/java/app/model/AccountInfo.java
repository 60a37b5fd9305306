package app.model;

import d.c.b.x.c_2;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class AccountInfo {
    @Nullable
    @c_2("user_info")
    private UserInfo userInfo;

    @Nullable
    @c_2("server_info")
    private ServerInfo serverInfo;

    @Nullable
    public final ServerInfo getServerInfo() {
        return this.serverInfo;
    }

    @Nullable
    public final UserInfo getUserInfo() {
        return this.userInfo;
    }

    @NotNull
    @Override
    public String toString() {
        return this.userInfo + "," + this.serverInfo;
    }
}
