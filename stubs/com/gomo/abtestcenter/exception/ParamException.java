// Stand-in for the A/B test SDK's com.gomo.abtestcenter.exception.ParamException (an outside SDK no
// registry serves): a request was built without a parameter it needs.
package com.gomo.abtestcenter.exception;

public class ParamException extends Exception {

    private final String errorMessage;

    public ParamException(String errorMessage) {
        super(errorMessage);
        this.errorMessage = errorMessage;
    }

    public String getErrorMessage() {
        return errorMessage;
    }
}
