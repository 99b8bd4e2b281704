package de.dalnevex.rustdroid.service.rustproxy.service.requests;

/**
 * Common type of the requests to the rust-proxy api
 */
public interface ICommon {
}
