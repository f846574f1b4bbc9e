/*
 * Checked exception with no message or cause; only its type tells the caller what went wrong.
 */
package com.drarito.api.tools;

/**
 * The server answered 400.
 */
public class BadRequestException extends Exception {

    public BadRequestException() {
    }
}
