/* Replacement for the outside com.alibaba.service.resource class of the same name: only the members this project calls. */
package com.alibaba.service.resource;

import java.net.URL;

/**
 * Finds resources by name.
 */
public interface ResourceLoaderService {
    URL getResourceAsURL(String name) throws ResourceNotFoundException;
}
