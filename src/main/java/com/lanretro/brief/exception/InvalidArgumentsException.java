/*
 * Unchecked exception BriefLoader throws when a required argument is null or empty.
 */
package com.lanretro.brief.exception;

public class InvalidArgumentsException extends RuntimeException {

    public InvalidArgumentsException() {
        super("Invalid arguments specified");
    }

}
