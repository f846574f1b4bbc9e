/*
 * Subtype of AuthException, so a handler catching AuthException also receives it.
 */
package app.auth;

/**
 * The server refused the client id or secret.
 */
public class ClientCredentialException extends AuthException {

    public ClientCredentialException() {
    }

    public ClientCredentialException(String message) {
        super(message);
    }
}
