/*
 * HTTP request methods: GET, POST, PUT and DELETE.
 */
package com.zenvetia.worldcard.team.enums;

public enum RequestMethod {
    GET,
    POST,
    PUT,
    DELETE
}
