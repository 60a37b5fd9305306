package app.player;

/**
 * What a MediaPlayer2 plays: the stream URL, the player that decodes it (the platform's
 * MediaPlayer or the ijk decoder) and the connection settings for that stream.
 */
public class DataSource {

    public enum Type {
        ANDROID,
        IJK
    }

    /**
     * Handed as-is to the player's setDataSource.
     */
    private String url;
    /**
     * Passed only to the ijk player as its user_agent option; the ANDROID type ignores it.
     */
    private String userAgent;
    /**
     * Unset type means IJK; a null type set explicitly leaves play() with no player at all.
     */
    private Type type = Type.IJK;
    // null counts as enabled
    private Boolean useMediaCodec;
    /**
     * null counts as off, unlike useMediaCodec; only true makes the stream loop.
     */
    private Boolean looping;
    private boolean autoPlay;
    private boolean reconnect;
    private boolean infiniteBuffer;
    // milliseconds
    private int connectTimeout;
    private int readTimeout;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getUserAgent() {
        return userAgent;
    }

    public void setUserAgent(String userAgent) {
        this.userAgent = userAgent;
    }

    public Type getType() {
        return type;
    }

    public void setType(Type type) {
        this.type = type;
    }

    public Boolean getUseMediaCodec() {
        return useMediaCodec;
    }

    public void setUseMediaCodec(Boolean useMediaCodec) {
        this.useMediaCodec = useMediaCodec;
    }

    public Boolean getLooping() {
        return looping;
    }

    public void setAutoPlay(boolean autoPlay) {
        this.autoPlay = autoPlay;
    }

    public void setReconnect(boolean reconnect) {
        this.reconnect = reconnect;
    }

    public void setInfiniteBuffer(boolean infiniteBuffer) {
        this.infiniteBuffer = infiniteBuffer;
    }

    public void setConnectTimeout(int connectTimeout) {
        this.connectTimeout = connectTimeout;
    }

    public void setReadTimeout(int readTimeout) {
        this.readTimeout = readTimeout;
    }
}
