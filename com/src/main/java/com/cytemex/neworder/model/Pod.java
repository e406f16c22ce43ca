/*
 * Pairs a PodParam with an Elec in one serializable bean. Both start null and are set
 * independently, and UserAccount holds one Pod.
 */
package com.cytemex.neworder.model;

import java.io.Serializable;

public class Pod implements Serializable{

    private static final long serialVersionUID = 1L;

    private PodParam podParam;

    private Elec elec;

    public PodParam getPodParam() {
        return podParam;
    }

    public void setPodParam(PodParam podParam) {
        this.podParam = podParam;
    }

    public Elec getElec() {
        return elec;
    }

    public void setElec(Elec elec) {
        this.elec = elec;
    }

}
