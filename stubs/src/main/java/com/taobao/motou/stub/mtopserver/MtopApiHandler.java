// Replacement for the services behind the mtop gateway: one API's server side.
// To add an API: write a class implementing this (public, no-arg constructor) and list its name
// on a line of stubs/src/main/resources/META-INF/services/com.taobao.motou.stub.mtopserver.MtopApiHandler.
package com.taobao.motou.stub.mtopserver;

import com.google.gson.JsonElement;

public interface MtopApiHandler {

    /** The API names (any version) this handler answers. */
    String[] apiNames();

    /**
     * Computes the "data" part of a successful answer from the request, the catalogue and what
     * earlier requests stored (call.store()). Throw MtopFault for a business error.
     */
    JsonElement handle(MtopCall call) throws MtopFault;
}
