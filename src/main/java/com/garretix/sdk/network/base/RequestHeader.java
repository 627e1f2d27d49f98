/*
 * A name and value pair that HttpRequester.post adds to a request through addHeader, so repeated
 * names are all kept.
 */
package com.garretix.sdk.network.base;

class RequestHeader {
    public RequestHeader(String name, String value) {
        this.name = name;
        this.value = value;
    }

    public String name;
    public String value;
}
