/*
 * AccountTest finds it stored on the failed result of requesting content ch999.
 */
package com.drarito.api.tools;

/**
 * The server answered 404.
 */
public class NotFoundException extends Exception {

    public NotFoundException() {
    }
}
