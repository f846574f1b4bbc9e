/*
 * Stored on the failed result of a content request; AccountTest sees it for ch301.
 */
package com.drarito.api.tools;

/**
 * The server answered 403.
 */
public class PermissionDeniedException extends Exception {

    public PermissionDeniedException() {
    }
}
