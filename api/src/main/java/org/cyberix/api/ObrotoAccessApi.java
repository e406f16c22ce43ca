/*
 * Tells callers in the roleTunnelSouscription role whether any access record references a POD with
 * the given code. A blank code returns false without running a query; otherwise one native query
 * is run through the entity manager of AccessService, and any returned row counts as a match.
 */
package org.cyberix.api;

import java.util.List;

import javax.annotation.security.DeclareRoles;
import javax.annotation.security.RolesAllowed;
import javax.ejb.Stateless;
import javax.inject.Inject;
import javax.persistence.NoResultException;
import javax.persistence.Query;

import org.cyberix.commons.utils.StringUtils;
import org.cyberix.model.mediation.Access;
import org.cyberix.service.medina.impl.AccessService;

@Stateless
@DeclareRoles("roleTunnelSouscription")
public class ObrotoAccessApi extends BaseApi {

	@Inject
	private AccessService accessService;

	@RolesAllowed("roleTunnelSouscription")
	public boolean checkAccess(String pod) {
		if (StringUtils.isBlank(pod)) {
			return false;
		}
		// The escaped colons keep the PostgreSQL :: casts from being read as named parameters. The
		// query takes the first element of cf_access_pod_id, parses its entity field as JSON and
		// compares that JSON's code with the POD.
		String queryString = "select start_date, end_date from medina_access where (cf_values\\:\\:json->'cf_access_pod_id'->0->>'entity')\\:\\:json->>'code' = :pod";
		Query query = accessService.getEntityManager().createNativeQuery(queryString);
		query.setParameter("pod", pod);
		try {
			// Only the presence of a row matters; the selected start and end dates are never
			// inspected.
			List result = query.getResultList();
			return result != null && !result.isEmpty();
		} catch (NoResultException e) {
			log.debug("No {} of POD {} found", Access.class.getSimpleName(), pod);
			return false;
		}
	}
}
