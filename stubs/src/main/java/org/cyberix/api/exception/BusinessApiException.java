// Stand-in of the Cyberix platform: the error an API bean throws back to its caller.
package org.cyberix.api.exception;

public class BusinessApiException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    public BusinessApiException(String message) {
        super(message);
    }
}
