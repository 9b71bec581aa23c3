/*
 * The four request verbs; HttpRequest sends name() as the method string.
 */
package net.jalvovia;

public enum HttpMethod {
    GET,
    POST,
    PUT,
    DELETE
}
