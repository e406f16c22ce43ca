package com.obroto.valo.script.utils;

public class ConformiteCheckRejectDto {

    private String errMsg;
    private String opeartionDeTraitement;

    public ConformiteCheckRejectDto(String errMsg, String operation) {
        this.errMsg = errMsg;
        this.opeartionDeTraitement = operation;
    }

    public String getErrMsg() {
        return errMsg;
    }

    public String getOpeartionDeTraitement() {
        return opeartionDeTraitement;
    }
}
