/* Replacement for the outside com.alibaba.service.rundata class of the same name: only the members this project calls. */
package com.alibaba.service.rundata;

/**
 * The application's user, kept in the HTTP session.
 */
public interface User {
}
