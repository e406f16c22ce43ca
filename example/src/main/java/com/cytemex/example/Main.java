package com.cytemex.example;

import java.util.Arrays;

import org.cyberix.api.ObrotoAccessApi;
import org.cyberix.api.ObrotoCustomerApi;
import org.cyberix.commons.utils.EjbUtils;
import org.cyberix.service.base.BaseService;

/**
 * The one short example: for each command it does only what the platform would do, builds the bean, fills its
 * {@code @Inject} fields from the registry, runs it in a transaction and prints the result.
 */
public class Main {

    public static void main(String[] args) throws Exception {
        String[] a = Arrays.copyOfRange(args, 1, args.length);
        switch (args.length == 0 ? "" : args[0]) {
        case "check-access":
            System.out.println(BaseService.inTransaction(() -> bean(new ObrotoAccessApi()).checkAccess(a[0])));
            break;
        case "check-customer":
            System.out.println(BaseService.inTransaction(() -> bean(new ObrotoCustomerApi()).checkCustomer(a[0])));
            break;
        default:
            System.out.println("commands: check-access <pod> | check-customer <email>");
        }
    }

    private static <T> T bean(T bean) {
        return EjbUtils.inject(bean);
    }
}
