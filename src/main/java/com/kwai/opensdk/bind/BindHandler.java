package com.kwai.opensdk.bind;

/**
 * Receives the outcome of a bind the platform app answered (KwaiAPIImpl "kwai.internal.game.bind").
 */
public interface BindHandler {

    void onBindResult(BindResponse bindResponse);
}
