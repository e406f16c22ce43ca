-- The project's custom tables of the simulated billing: operations by subscription and charge, and which charges are simulated.
create table if not exists ct_simulated_operation (
    id bigserial primary key,
    subscription varchar(255),
    code varchar(255),
    start_date timestamp,
    end_date timestamp,
    quantity numeric,
    amount_with_tax numeric,
    amount_without_tax numeric,
    creation_date timestamp
);
create table if not exists ct_simulated_charges (
    id bigserial primary key,
    charge_code varchar(255),
    rt_code varchar(255),
    simulated boolean,
    simulation_quantity boolean,
    simulation_amount boolean
);
