/*
 * Unchecked exception BriefLoader throws when constructed off the main thread.
 */
package com.lanretro.brief.exception;

public class IllegalThreadException extends RuntimeException {

    public IllegalThreadException() {
        super("Illegal thread");
    }

}
