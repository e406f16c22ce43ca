-- Tax declarations read and marked by ExportTaxEntityDeclarationScript, and the local tax lines it exports.
create table if not exists ct_declaration_commune (
    id bigserial primary key,
    num_trimestre bigint,
    annee bigint,
    code_insee varchar(255),
    siren_collec_benef varchar(255),
    type_taxe varchar(255),
    sent boolean,
    date_export timestamp,
    exported_file varchar(255)
);
create table if not exists ct_declaration_departement (
    id bigserial primary key,
    num_trimestre bigint,
    annee bigint,
    num_departement varchar(255),
    code_declaration varchar(255),
    type_taxe varchar(255),
    taxe_a_reverser numeric,
    iban_classique varchar(255),
    iban_auto varchar(255),
    nom_structure varchar(255),
    libelle varchar(255),
    sent boolean,
    date_export timestamp,
    exported_file varchar(255),
    directdebit_file varchar(255)
);
create table if not exists ct_declaration_beneficiaire_commune (
    id bigserial primary key,
    num_trimestre bigint,
    annee bigint,
    siren_collec_benef varchar(255),
    type_taxe varchar(255),
    taxe_a_reverser numeric,
    iban_classique varchar(255),
    nom_structure varchar(255),
    libelle varchar(255),
    sent boolean,
    date_export timestamp,
    exported_file varchar(255),
    directdebit_file varchar(255)
);
create table if not exists ct_taxes_locales (
    id bigserial primary key,
    num_trimestre bigint,
    annee bigint,
    code_declaration varchar(255),
    invoice_number varchar(255),
    type_piece varchar(255),
    invoice_date date,
    pod varchar(255),
    code_insee varchar(255),
    conso numeric,
    start_date date,
    end_date date,
    taux_taxe numeric,
    type_taxe varchar(255),
    montant_taxe numeric,
    num_departement bigint
);
-- SAP export (ExportSapModel): a billing line's type, group, unit, label and priority by rated transaction code
-- (codeRt, and filterparam = parameter3); a grid's row (code_grid) gives the invoice's emergency code and information.
create table if not exists ct_concept_catalogue (
    id bigserial primary key,
    codeRt varchar(255),
    filterparam varchar(255),
    value varchar(255),
    groupe varchar(255),
    unit varchar(20),
    description varchar(255),
    priorite bigint,
    code_grid varchar(255),
    code_catalog varchar(255),
    invoice_information varchar(255)
);
