/*
 * Immutable pair of an error message and the processing operation it was raised for; the
 * constructor's operation argument is stored as operationDeTraitement.
 */
package com.obroto.valo.script.utils;

public class ConformiteCheckRejectDto {

    private String errMsg;
    private String operationDeTraitement;

    public ConformiteCheckRejectDto(String errMsg, String operation) {
        this.errMsg = errMsg;
        this.operationDeTraitement = operation;
    }

    public String getErrMsg() {
        return errMsg;
    }

    public String getOperationDeTraitement() {
        return operationDeTraitement;
    }
}
