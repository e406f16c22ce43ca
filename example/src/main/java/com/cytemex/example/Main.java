/*
 * Command-line runner that picks an action by its first argument and passes the rest on as params.
 * Each action builds a platform bean or job, fills its injected fields through bean, runs it
 * inside BaseService.inTransaction where it needs the database, and prints what comes back. The
 * export-sap command loads an invoice, subscription and delivery point, builds an ExportSapModel
 * through its fill chain, and prints the model as JSON. With no arguments or an unknown command,
 * it prints the usage line.
 */
package com.cytemex.example;

import java.math.BigDecimal;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.stream.Collectors;

import com.cytemex.factu.script.CreatedInvoiceNotification;
import com.cytemex.job.model.ExportSapModel;
import com.cytemex.neworder.exception.NewOrderException;
import com.cytemex.neworder.model.NewOrderImplementationRequest;
import com.cytemex.neworder.utils.NewOrderUtils;
import com.cytemex.neworder.utils.NewOrderValidator;
import com.cytemex.pod.PodEventLoadJob;
import com.cytemex.pod.PsPodEventJob;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.obroto.taxes.ExportTaxEntityDeclarationScript;
import com.obroto.valo.script.utils.VerifConformiteFactureScriptHelper;

import org.cyberix.admin.util.pagination.PaginationConfiguration;
import org.cyberix.api.ObrotoAccessApi;
import org.cyberix.api.ObrotoBilledConsumptionApi;
import org.cyberix.api.ObrotoCustomerApi;
import org.cyberix.api.ObrotoSimulatedBillingApi;
import org.cyberix.api.dto.invoicing.BilledConsumptionDto;
import org.cyberix.api.dto.simulation.PeriodDto;
import org.cyberix.api.dto.simulation.SimulatedBillingDto;
import org.cyberix.commons.utils.EjbUtils;
import org.cyberix.commons.utils.ParamBeanFactory;
import org.cyberix.model.BusinessCFEntity;
import org.cyberix.model.PointOfDeliveryElec;
import org.cyberix.model.billing.Invoice;
import org.cyberix.model.billing.RatedTransaction;
import org.cyberix.model.billing.Subscription;
import org.cyberix.model.jobs.JobExecutionResultImpl;
import org.cyberix.model.jobs.JobInstance;
import org.cyberix.service.base.BaseService;
import org.cyberix.service.billing.impl.InvoiceService;
import org.cyberix.service.billing.impl.RatedTransactionService;
import org.cyberix.service.billing.impl.SubscriptionService;
import org.cyberix.service.custom.CustomTableService;
import org.cyberix.service.script.Script;
import org.primefaces.model.SortOrder;

/**
 * The one short example: for each command it does only what the platform would do, builds the bean, fills its
 * {@code @Inject} fields from the registry, runs it in a transaction and prints the result.
 */
public class Main {

    public static void main(String[] args) throws Exception {
        // Drops the command name, e.g. ["check-access", "X"] gives ["X"]; Math.min keeps the range
        // valid when args is empty, giving an empty array.
        String[] params = Arrays.copyOfRange(args, Math.min(1, args.length), args.length);
        // No arguments maps to "", which falls through to the usage text.
        switch (args.length == 0 ? "" : args[0]) {
        case "check-access":
            // A missing argument throws ArrayIndexOutOfBoundsException at params[0]; no case
            // checks the count.
            System.out.println(BaseService.inTransaction(() -> bean(new ObrotoAccessApi()).checkAccess(params[0])));
            break;
        case "check-customer":
            System.out.println(BaseService.inTransaction(() -> bean(new ObrotoCustomerApi()).checkCustomer(params[0])));
            break;
        case "new-order":
            try {
                // checkRequiredField turns the file's JSON text into a request, and only a
                // NewOrderException is caught, so it prints its message instead of a stack trace.
                NewOrderImplementationRequest request = NewOrderValidator.checkRequiredField(Files.readString(Path.of(params[0])));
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
            // Arguments are numeric id, seller and category, in that order.
            System.out.println(NewOrderUtils.generateCustomerCode(Long.parseLong(params[0]), params[1], params[2]));
            break;
        case "created-invoice": {
            // Reloads the invoice by id each time it is called, so the "after" call in its own
            // transaction shows the values the notification left.
            Function<String, Invoice> show = when -> {
                Invoice invoice = ((InvoiceService) EjbUtils
                        .getServiceInterface("InvoiceService")).findById(Long.valueOf(params[0]));
                System.out.println(when + ": amountWithoutTax=" + invoice.getAmountWithoutTax() + " amountTax=" + invoice.getAmountTax()
                        + " amountWithTax=" + invoice.getAmountWithTax() + " netToPay=" + invoice.getNetToPay() + " dueDate=" + invoice.getDueDate()
                        + " cf_values=" + (invoice.getCfValues() == null ? null : invoice.getCfValues().toJson()));
                return invoice;
            };
            BaseService.inTransaction(() -> {
                bean(new CreatedInvoiceNotification())
                        .execute(new HashMap<>(Map.of("CONTEXT_ENTITY", show.apply("before"))));
                return null;
            });
            BaseService.inTransaction(() -> show.apply("after"));
            break;
        }
        case "export-sap":
            System.out.println(BaseService.inTransaction(() -> exportSap(params)));
            break;
        case "billed-consumption": {
            var dto = new BilledConsumptionDto();
            dto.setSubscriptionCode(params[0]);
            dto.setStartDate(params[1]);
            dto.setEndDate(params[2]);
            // The API answers with a status and message, and data only when invoices were found.
            var status = BaseService.inTransaction(() -> bean(new ObrotoBilledConsumptionApi()).findInvoicesBySubscriptionAndPeriod(dto));
            System.out.println(status.getStatus() + ": " + status.getMessage());
            if (status.getData() != null) {
                // %tF prints each date as year-month-day.
                status.getData().forEach(d -> System.out.printf("%s %tF %tF %s %s%n", d.getInvoiceNumber(), d.getMinDate(), d.getMaxDate(), d.getQuantity(), d.getStatus()));
            }
            break;
        }
        case "simulated-billing": {
            var dto = new SimulatedBillingDto();
            dto.setSubscriptionCode(params[0]);
            dto.setPeriods(new ArrayList<>());
            // An argument with at least three colon-separated parts becomes a period id:from:to,
            // e.g. P1:2024-01-01:2024-01-31. Any other argument is taken as the charge code, and
            // the last such argument wins.
            for (String arg : Arrays.copyOfRange(params, 1, params.length)) {
                String[] p = arg.split(":");
                if (p.length < 3) {
                    dto.setChargeCode(arg);
                    continue;
                }
                var period = new PeriodDto();
                period.setPeriodId(p[0]);
                period.setFrom(p[1]);
                period.setTo(p[2]);
                dto.getPeriods().add(period);
            }
            var status = BaseService.inTransaction(() -> bean(new ObrotoSimulatedBillingApi()).getSimulatedBilling(dto));
            System.out.println(status.getStatus() + ": " + status.getMessage());
            if (status.getData() != null) {
                status.getData().forEach(d -> System.out.printf("%s %tF %tF %s %s %s %s %tF%n", d.getPeriodId(), d.getMinDate(), d.getMaxDate(),
                        d.getQuantity(), d.getMontantTtc(), d.getMontantHt(), d.getStatus(), d.getCreationDate()));
            }
            break;
        }
        case "export-tax": {
            Map<String, Object> context = new HashMap<>();
            for (String keyValue : params) {
                // Splits at the first '=', so annee=2024 gives annee to "2024" and a value may
                // itself hold '='. An argument without '=' makes substring(0, -1) throw.
                context.put(keyValue.substring(0, keyValue.indexOf('=')), keyValue.substring(keyValue.indexOf('=') + 1));
            }
            BaseService.inTransaction(() -> {
                bean(new ExportTaxEntityDeclarationScript()).execute(context);
                return null;
            });
            // Counters are read back from the context the script filled.
            System.out.println("report: " + context.get(Script.RESULT_REPORT) + "\ntoProcess="
                    + context.get(Script.RESULT_TO_PROCESS) + " ok=" + context.get(Script.RESULT_NB_OK)
                    + " ko=" + context.get(Script.RESULT_NB_KO));
            break;
        }
        case "verif-conformite": {
            Map<String, Object> context = new HashMap<>();
            BaseService.inTransaction(() -> {
                // The helper reports only through the context; RESULT_REPORT is printed only when
                // it was put there.
                bean(new VerifConformiteFactureScriptHelper()).processConformiteFactureCheckSecondStep(context);
                return null;
            });
            System.out.println("RESULT_NB_OK=" + context.get(Script.RESULT_NB_OK) + " RESULT_NB_KO=" + context.get(Script.RESULT_NB_KO)
                    + (context.containsKey(Script.RESULT_REPORT) ? " RESULT_REPORT=" + context.get(Script.RESULT_REPORT) : ""));
            break;
        }
        case "pod-event-load":
        case "ps-pod-event": {
            // The two job commands share this body, so args[0] picks the job; each runs on an
            // empty JobInstance and outside any transaction opened here.
            JobExecutionResultImpl r = (args[0].equals("ps-pod-event") ? bean(new PsPodEventJob())
                    : bean(new PodEventLoadJob())).execute(new JobInstance());
            // The report is stripped to drop the surrounding whitespace before printing.
            System.out.println("report: " + r.getReport().strip() + "\nerrors: " + r.getErrors() + "\nnbItemsToProcess: " + r.getNbItemsToProcess());
            break;
        }
        default:
            System.out.println("commands: check-access <pod> | check-customer <email> | billed-consumption <subscriptionCode>"
                    + " <startDate> <endDate> | simulated-billing <subscriptionCode> [chargeCode] <periodId:from:to>..."
                    + " | pod-event-load | ps-pod-event | created-invoice <invoiceId> | export-tax <key=value>..."
                    + " | verif-conformite | new-order <request.json> | customer-code <id> <seller> <category>"
                    + " | export-sap <invoiceId> <subscriptionCode> <podCode> <ZF|ZP|ZS> <nature 01-04> [<macoOperationId>]");
        }
    }

    /** As the SAP export job: loads invoice, subscription and POD, runs the fill* chain, gives the model as JSON. */
    private static String exportSap(String[] params) throws Exception {
        // params[0] is the invoice id, params[1] the subscription code and params[2] the POD code;
        // getSingleResult throws when no POD or more than one POD has that code.
        Invoice invoice = ((InvoiceService) EjbUtils.getServiceInterface("InvoiceService")).findById(Long.valueOf(params[0]));
        Subscription sub = ((SubscriptionService) EjbUtils.getServiceInterface("SubscriptionService")).findByCode(params[1]);
        PointOfDeliveryElec pod = BaseService.currentEntityManager().createQuery("select p from PointOfDeliveryElec p where p.code = :code",
                PointOfDeliveryElec.class).setParameter("code", params[2]).getSingleResult();
        // params[3] is the type handed to the model's constructor. params[4] is the nature, and
        // the optional params[5] is the operation id, null when absent.
        String nature = params[4], operation = params.length > 5 ? params[5] : null;
        CustomTableService tables = (CustomTableService) EjbUtils.getServiceInterface("CustomTableService");
        ParamBeanFactory settings = (ParamBeanFactory) EjbUtils.getServiceInterface("ParamBeanFactory");
        // Linked invoice numbers are comma-joined, and an invoice with none passes null rather
        // than "" to fillOriginalInvoiceReference.
        String linked = invoice.getLinkedInvoices().stream().map(Invoice::getInvoiceNumber).collect(Collectors.joining(","));
        // Each fill method returns the model, so the steps run in chain order; fillMeterReading
        // must run before the readings are summed below.
        ExportSapModel model = new ExportSapModel(params[3], invoice, pod, cfJson(invoice), nature).fillGeneralInfo(nature)
                .fillOriginalInvoiceReference(linked.isEmpty() ? null : linked, nature, invoice.getInvoiceNumber())
                .fillPod(sub).fillInvoiceAdress(sub.getUserAccount().getBillingAccount()).fillContractInfo(sub)
                .fillMeterReading(operation, settings, sub)
                .fillHistoricalConsumption(settings, operation == null ? null : Long.valueOf(operation), pod.getCode());
        // the grid's catalogue row, and the real consumption = the sum of the meter readings' (MWh)
        List<Map<String, Object>> grid = tables.list("ct_concept_catalogue",
                new PaginationConfiguration(Map.of("code_grid", String.valueOf(pod.getCfValue("cf_pod_code_eic_grid")))));
        // Summed from BigDecimal.ZERO, so a model without readings gives a consumption of 0.
        BigDecimal realConsumption = model.getMeterReading().stream().map(r -> new BigDecimal(r.getConsumption())).reduce(BigDecimal.ZERO, BigDecimal::add);
        // Rated transactions of this invoice are sorted by ascending id before they become billing
        // lines.
        List<RatedTransaction> rts = ((RatedTransactionService) EjbUtils.getServiceInterface("RatedTransactionService"))
                .list(new PaginationConfiguration(Map.of("invoice", invoice), "id", SortOrder.ASCENDING));
        // Uses the first catalogue row of the grid, or an empty map when the grid has none.
        model.fillInvoiceInfo(grid.isEmpty() ? Map.of() : grid.get(0), realConsumption, pod.getCode(), cfJson(sub.getUserAccount().getBillingAccount()))
                .fillTechnicalInfo(sub).fillBillingLine(rts, tables);
        // Jackson serializes the filled model with indentation.
        return new ObjectMapper().writerWithDefaultPrettyPrinter().writeValueAsString(model);
    }

    /**
     * An entity without custom field values yields an empty JSON object instead of a parse of
     * null.
     */
    private static JsonObject cfJson(BusinessCFEntity entity) {
        return JsonParser.parseString(entity.getCfValues() == null ? "{}" : entity.getCfValues().toJson()).getAsJsonObject();
    }

    /**
     * Returns what EjbUtils.inject gives back, typed as its argument so the caller can chain the
     * bean's method.
     */
    private static <T> T bean(T bean) {
        return EjbUtils.inject(bean);
    }
}
