package oauth;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Token of the IDP's token endpoint. expiresAt (epoch seconds) is set by the app when the token
 * arrives and is stored with it.
 */
public class OAuthToken {
    @Expose @SerializedName("access_token") private String accessToken;
    @Expose @SerializedName("token_type") private String tokenType;
    @Expose @SerializedName("expires_in") private int expiresIn;
    @Expose @SerializedName("expires_at") private long expiresAt;

    public String getAccessToken() {
        return accessToken;
    }

    public String getTokenType() {
        return tokenType;
    }

    public int getExpiresIn() {
        return expiresIn;
    }

    public long getExpiresAt() {
        return expiresAt;
    }

    public void setExpiresAt(long expiresAt) {
        this.expiresAt = expiresAt;
    }

    /**
     * True from expiresAt on.
     */
    public boolean isExpired() {
        return System.currentTimeMillis() / 1000 >= expiresAt;
    }
}
