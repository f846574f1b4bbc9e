/*
 * Base checked exception for sign-in failures, with or without a message.
 */
package app.auth;

/**
 * Sign-in with the content server failed.
 */
public class AuthException extends Exception {

    public AuthException() {
    }

    public AuthException(String message) {
        super(message);
    }
}
