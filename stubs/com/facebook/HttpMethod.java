/* Stand-in for the Facebook SDK's HttpMethod (not the real library): the method of a
   GraphRequest. */
package com.facebook;

public enum HttpMethod {
    GET,
    POST,
    DELETE
}
