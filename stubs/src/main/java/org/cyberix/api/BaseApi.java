// Stand-in of the Cyberix platform: base class of the API beans.
package org.cyberix.api;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class BaseApi {

    protected Logger log = LoggerFactory.getLogger(getClass());
}
