/*
 * Gson model for the authenticate reply, pairing optional user and server sections.
 */
package app.model;

import com.google.gson.annotations.SerializedName;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class AccountInfo {
    @Nullable
    @SerializedName("user_info")
    private UserInfo userInfo;

    @Nullable
    @SerializedName("server_info")
    private ServerInfo serverInfo;

    @Nullable
    public final ServerInfo getServerInfo() {
        return this.serverInfo;
    }

    @Nullable
    public final UserInfo getUserInfo() {
        return this.userInfo;
    }

    /**
     * A missing section prints as null, so a reply with neither section gives "null,null".
     */
    @NotNull
    @Override
    public String toString() {
        return this.userInfo + "," + this.serverInfo;
    }
}
