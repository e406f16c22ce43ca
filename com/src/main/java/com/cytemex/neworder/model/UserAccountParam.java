/*
 * Holds an Interlocutor and a Company for a user account. Both start null and are set
 * independently, and nothing here requires either one to be present.
 */
package com.cytemex.neworder.model;

import java.io.Serializable;

public class UserAccountParam implements Serializable{

    private static final long serialVersionUID = 1L;

    private Interlocutor interlocutor;

    private Company company;

    public Interlocutor getInterlocutor() {
        return interlocutor;
    }

    public void setInterlocutor(Interlocutor interlocutor) {
        this.interlocutor = interlocutor;
    }

    public Company getCompany() {
        return company;
    }

    public void setCompany(Company company) {
        this.company = company;
    }

}
