package com.cytemex.example;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;

import com.cytemex.neworder.exception.NewOrderException;
import com.cytemex.neworder.model.NewOrderImplementationRequest;
import com.cytemex.neworder.utils.NewOrderUtils;
import com.cytemex.neworder.utils.NewOrderValidator;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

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
        case "new-order":
            try {
                NewOrderImplementationRequest request = NewOrderValidator.checkRequiredField(Files.readString(Path.of(a[0])));
                NewOrderValidator.checkContractOptionsAndPrices(request);
                Gson gson = new GsonBuilder().setPrettyPrinting().create();
                System.out.println("customer: " + gson.toJson(request.getCustomer()));
                System.out.println("customerAccount: " + gson.toJson(request.getCustomerAccount()));
                System.out.println("contract: " + gson.toJson(request.getContract()));
            } catch (NewOrderException e) {
                System.out.println(e.getMessage());
            }
            break;
        case "customer-code":
            System.out.println(NewOrderUtils.generateCustomerCode(Long.parseLong(a[0]), a[1], a[2]));
            break;
        default:
            System.out.println("commands: check-access <pod> | check-customer <email> | new-order <request.json>"
                    + " | customer-code <id> <seller> <category>");
        }
    }

    private static <T> T bean(T bean) {
        return EjbUtils.inject(bean);
    }
}
