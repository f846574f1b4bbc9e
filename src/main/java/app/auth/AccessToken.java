/*
 * Wraps one token string together with the AuthClient that issued it, a changeable expiry and a
 * scope. isExpired compares the expiry with the clock, and check turns an expired token into a
 * session refresh on that client.
 */
package app.auth;

import java.util.Date;

/**
 * An OAuth2 access token from AuthClient. A null expiration means it never expires.
 */
public class AccessToken {

    private final AuthClient client;
    private final String token;
    private Date expiration;
    private String scope;

    public AccessToken(AuthClient client, String token, Date expiration, String scope) {
        this.client = client;
        this.token = token;
        this.expiration = expiration;
        this.scope = scope;
    }

    public String getToken() {
        return token;
    }

    public boolean isExpired() {
        // after is strict, so an expiry equal to the current instant already counts as expired.
        // AccountTest relies on this when it calls setExpiration(new Date()) to force a renewal.
        return expiration != null && !expiration.after(new Date());
    }

    public void setExpiration(Date expiration) {
        this.expiration = expiration;
    }

    public void setScope(String scope) {
        this.scope = scope;
    }

    /**
     * When the token has expired, asks its client to refresh the session, so the next
     * getAccessToken requests a new token.
     */
    public void check() {
        if (isExpired()) {
            client.refreshSession();
        }
    }
}
