/*
 * Holds the fields of a login result: a nullable master flag, a primitive bind-phone flag and four
 * string values, all set through plain setters.
 */
package com.welnodor.logincenter.model;

public class LoginByJwtResult {


    /**
     * Boxed Boolean, so it can be null when unset; unboxing the result of isMaster() into a
     * boolean then throws NullPointerException.
     */
    private Boolean master; //(用户类型,值为true时主账号,值为false不是主账号)
    /**
     * Primitive, so it defaults to false when never set.
     */
    private boolean bindPhone; //绑定手机标识
    private String amwayId;
    private String ada;
    private String userTicket;
    private String jws;

    public Boolean isMaster() {
        return master;
    }

    public void setMaster(Boolean master) {
        this.master = master;
    }

    public boolean isBindPhone() {
        return bindPhone;
    }

    public void setBindPhone(boolean bindPhone) {
        this.bindPhone = bindPhone;
    }

    public String getAmwayId() {
        return amwayId;
    }

    public void setAmwayId(String amwayId) {
        this.amwayId = amwayId;
    }

    public String getAda() {
        return ada;
    }

    public void setAda(String ada) {
        this.ada = ada;
    }

    public String getUserTicket() {
        return userTicket;
    }

    public void setUserTicket(String userTicket) {
        this.userTicket = userTicket;
    }

    public String getJws() {
        return jws;
    }

    public void setJws(String jws) {
        this.jws = jws;
    }
}
