package com.galdetix.env.network;

/**
 * Maps a request host to the host of the given environment.
 */
public interface IHostTransform {
    /**
     * env names the target environment, and originalHost is the host as requested.
     */
    String convertHost(String originalHost, String env);
}
