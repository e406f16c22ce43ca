-- Stand-in of the Cyberix platform: the platform's tables that only native SQL touches, and its one provider.
create table if not exists billing_rated_transaction_other (
    id bigserial primary key,
    code varchar(255),
    invoice_id bigint,
    subscription_id bigint,
    start_date timestamp,
    end_date timestamp,
    quantity numeric(23, 6)
);
alter table billing_rated_transaction_other add column if not exists subscription_id bigint;
create table if not exists ar_account_operation (
    id bigserial primary key,
    invoice_id bigint,
    matching_status varchar(1),
    un_matching_amount numeric(23, 2)
);
create table if not exists cust_cei (
    id bigserial primary key,
    cet_code varchar(255),
    code varchar(255),
    cf_values text
);
insert into crm_provider (code) select 'DEFAULT' where not exists (select 1 from crm_provider);
