/*
 * Subtype of AuthException for refused device credentials, so it is caught along with other
 * sign-in failures.
 */
package app.auth;

/**
 * The server refused the device's username or password.
 */
public class IncorrectUsernameOrPasswordException extends AuthException {

    public IncorrectUsernameOrPasswordException() {
    }

    public IncorrectUsernameOrPasswordException(String message) {
        super(message);
    }
}
