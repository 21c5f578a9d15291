package com.galdetix.env.network;

/**
 * Turns a request host into the host of the given environment.
 */
public interface IHostTransform {
    /**
     * Returns the host to use for env in place of originalHost.
     */
    String convertHost(String originalHost, String env);
}
