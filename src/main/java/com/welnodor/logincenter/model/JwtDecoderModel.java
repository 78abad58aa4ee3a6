/*
 * Decoded JWT payload fields, exposed read-only; AppModule keeps one for the current session.
 */
package com.welnodor.logincenter.model;

/**
 * JWT 载荷
 */
public class JwtDecoderModel {
    private String ABONo;
    private String ada;
    private String firstname;
    private String partyId;

    public String getABONo() {
        return ABONo;
    }

    public String getAda() {
        return ada;
    }

    public String getFirstname() {
        return firstname;
    }

    public String getPartyId() {
        return partyId;
    }
}
