/*
 * Ties a user account code and an external reference to a UserAccountParam and one Pod. Callers
 * walk the chain from UserAccount to Pod to PodParam and Elec through getters. Each link starts
 * null, so reaching an Elec value means checking every level.
 */
package com.cytemex.neworder.model;

import java.io.Serializable;

public class UserAccount implements Serializable{

    private static final long serialVersionUID = 1L;

    private String codeUserAccount;

    private UserAccountParam userAccountParam;

    /**
     * This is separate from the externalRef1 field on Elec, and setting one does not set the
     * other.
     */
    private String externalRef1;

    private Pod pod;

    public String getCodeUserAccount() {
        return codeUserAccount;
    }

    public void setCodeUserAccount(String codeUserAccount) {
        this.codeUserAccount = codeUserAccount;
    }

    public UserAccountParam getUserAccountParam() {
        return userAccountParam;
    }

    public void setUserAccountParam(UserAccountParam userAccountParam) {
        this.userAccountParam = userAccountParam;
    }

    public String getExternalRef1() {
        return externalRef1;
    }

    public void setExternalRef1(String externalRef1) {
        this.externalRef1 = externalRef1;
    }

    public Pod getPod() {
        return pod;
    }

    public void setPod(Pod pod) {
        this.pod = pod;
    }

}
