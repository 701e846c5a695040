package com.rj.http.exception;

/**
 * A response that could not be turned into the wanted type; keeps the raw text when there was one.
 */
public class ConvertException extends Exception {
    /**
     * Null until setResponse is called; neither constructor sets it.
     */
    private String response;

    public ConvertException(String message) {
        super(message);
    }

    public ConvertException(Throwable cause) {
        super(cause);
    }

    public String getResponse() {
        return response;
    }

    public void setResponse(String response) {
        this.response = response;
    }
}
