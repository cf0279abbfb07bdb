package com.lidroid.xutils.http;

/**
 * Stand-in for the xUtils request parameters; the callers put theirs in the URL.
 */
public class RequestParams {
}
