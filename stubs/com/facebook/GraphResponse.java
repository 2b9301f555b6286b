// Stand-in for the Facebook sign-in SDK (not rebuilt here): GraphResponse, handed to a request's callback.
package com.facebook;

public class GraphResponse {

    GraphResponse() {
    }
}
