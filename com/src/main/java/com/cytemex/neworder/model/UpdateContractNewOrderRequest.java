/*
 * Carries a contract code next to a Contract object. The two are set independently, and nothing
 * checks that they describe the same contract.
 */
package com.cytemex.neworder.model;

import java.io.Serializable;

public class UpdateContractNewOrderRequest implements Serializable {

    private static final long serialVersionUID = 1L;

    private String codeContract;

    private Contract contract;

    public String getCodeContract() {
        return codeContract;
    }

    public void setCodeContract(String codeContract) {
        this.codeContract = codeContract;
    }

    public Contract getContract() {
        return contract;
    }

    public void setContract(Contract contract) {
        this.contract = contract;
    }
}
