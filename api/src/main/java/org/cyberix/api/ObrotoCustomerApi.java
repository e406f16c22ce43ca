/*
 * Tells callers in the roleTunnelSouscription role whether at least one customer has the given
 * contact email. A blank email returns false without a lookup; otherwise the email becomes a
 * filter on CustomerService.list.
 */
package org.cyberix.api;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.security.DeclareRoles;
import javax.annotation.security.RolesAllowed;
import javax.ejb.Stateless;
import javax.inject.Inject;

import org.cyberix.admin.util.pagination.PaginationConfiguration;
import org.cyberix.commons.utils.StringUtils;
import org.cyberix.model.crm.Customer;
import org.cyberix.service.crm.impl.CustomerService;

@Stateless
@DeclareRoles("roleTunnelSouscription")
public class ObrotoCustomerApi extends BaseApi {

	@Inject
	private CustomerService customerService;

	@RolesAllowed("roleTunnelSouscription")
	public boolean checkCustomer(String email) {

		if (StringUtils.isBlank(email)) {
			return false;
		}

		Map<String, Object> filter = new HashMap<String, Object>();
		// The key is a property path into the customer's contact information, passed through
		// PaginationConfiguration.
		filter.put("contactInformation.email", email);
		List<Customer> customers = customerService.list(new PaginationConfiguration(filter));
		// A null result and an empty result both mean no customer was found.
		if (customers != null && !customers.isEmpty()) {
			return true;
		}
		return false;
	}
}
