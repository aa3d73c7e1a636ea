/* Stand-in for the Facebook SDK's GraphResponse (not the real library): the answer handed to a
   GraphRequest callback; here it only carries the error that no Graph server was reached. */
package com.facebook;

public class GraphResponse {
    private final String errorMessage;

    GraphResponse(String errorMessage) {
        this.errorMessage = errorMessage;
    }
}
