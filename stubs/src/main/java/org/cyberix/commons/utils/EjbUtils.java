// Stand-in of the Cyberix platform: the one registry of services, by simple class name, and the container's filling of @Inject fields.
package org.cyberix.commons.utils;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;

import org.cyberix.api.custom.CustomTableApi;
import org.cyberix.service.billing.impl.BillingCycleService;
import org.cyberix.service.billing.impl.EdrService;
import org.cyberix.service.billing.impl.InvoiceAgregateService;
import org.cyberix.service.billing.impl.InvoiceService;
import org.cyberix.service.billing.impl.RatedTransactionService;
import org.cyberix.service.billing.impl.SubscriptionService;
import org.cyberix.service.billing.impl.WalletOperationService;
import org.cyberix.service.crm.impl.CustomerService;
import org.cyberix.service.custom.CustomTableService;
import org.cyberix.service.medina.impl.AccessService;
import org.cyberix.service.payments.impl.PaymentScheduleInstanceService;

public class EjbUtils {

    private static final List<Class<?>> SERVICE_CLASSES = List.of(AccessService.class, BillingCycleService.class,
            CustomerService.class, CustomTableApi.class, CustomTableService.class, EdrService.class,
            InvoiceAgregateService.class, InvoiceService.class, ParamBeanFactory.class,
            PaymentScheduleInstanceService.class, RatedTransactionService.class, SubscriptionService.class,
            WalletOperationService.class);

    private static final Map<String, Object> SERVICES = new HashMap<>();

    public static synchronized Object getServiceInterface(String serviceInterfaceName) {
        Object service = SERVICES.get(serviceInterfaceName);
        if (service == null) {
            Class<?> serviceClass = SERVICE_CLASSES.stream().filter(c -> c.getSimpleName().equals(serviceInterfaceName))
                    .findFirst().orElseThrow(() -> new IllegalArgumentException("No service " + serviceInterfaceName));
            try {
                service = serviceClass.getDeclaredConstructor().newInstance();
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
            SERVICES.put(serviceInterfaceName, service);
        }
        return service;
    }

    /** Fills the bean's @Inject fields from the registry, as the container does. */
    public static <T> T inject(T bean) {
        for (Class<?> c = bean.getClass(); c != Object.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                if (field.isAnnotationPresent(Inject.class) && !java.lang.reflect.Modifier.isStatic(field.getModifiers())) {
                    field.setAccessible(true);
                    try {
                        field.set(bean, getServiceInterface(field.getType().getSimpleName()));
                    } catch (IllegalAccessException e) {
                        throw new IllegalStateException(e);
                    }
                }
            }
        }
        return bean;
    }
}
