// Stand-in of the Cyberix platform: the service of Access.
package org.cyberix.service.medina.impl;

import org.cyberix.model.mediation.Access;
import org.cyberix.service.base.PersistenceService;

public class AccessService extends PersistenceService<Access> {
}
