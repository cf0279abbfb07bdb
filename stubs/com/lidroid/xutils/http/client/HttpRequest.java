package com.lidroid.xutils.http.client;

/**
 * Stand-in for the xUtils request methods.
 */
public class HttpRequest {
    public enum HttpMethod {GET}
}
