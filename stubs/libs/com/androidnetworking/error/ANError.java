// Stand-in for the networking library's error, which no registry here serves: it carries the
// failure of a download (a network error or a response that is not 2xx).
package com.androidnetworking.error;

public class ANError extends Exception {
    public ANError(Throwable cause) {
        super(cause);
    }
}
