/*
 * Carries one escalation contact entry as twelve private String fields, each with a plain getter
 * and setter and no logic between them. The upper-case field names carry through to the accessors,
 * as in getBUSINESSTELEPHONE. Implementing Serializable lets instances pass through Java object
 * serialization, and every field is a String, which is itself serializable.
 */
package com.torlenix.model;

import java.io.Serializable;

/**
 * No serialVersionUID is declared, so the JVM derives one from the class shape. Adding, removing
 * or renaming a field changes that value, and serialized copies of the old shape then fail to
 * deserialize with InvalidClassException.
 */
public class EscalationDetailDataBeans implements Serializable {


    private String BUSINESSTELEPHONE;
    /**
     * CONTACTINDEX, SITEINDEX and PRIORITY are Strings, so sorting or comparing them without
     * parsing is textual: "10" orders before "9".
     */
    private String CONTACTINDEX;
    private String CTYPE;
    private String DESCRIPTION;
    private String EMAIL;
    private String FULLNAME;
    private String HOMETELEPHONE;
    private String MOBILE;
    private String OTHER;
    private String PAGER;
    private String PRIORITY;
    private String SITEINDEX;

    public String getBUSINESSTELEPHONE() {
        return BUSINESSTELEPHONE;
    }

    public String getCONTACTINDEX() {
        return CONTACTINDEX;
    }

    public String getCTYPE() {
        return CTYPE;
    }

    public String getDESCRIPTION() {
        return DESCRIPTION;
    }

    public String getEMAIL() {
        return EMAIL;
    }

    public String getFULLNAME() {
        return FULLNAME;
    }

    public String getHOMETELEPHONE() {
        return HOMETELEPHONE;
    }

    public String getMOBILE() {
        return MOBILE;
    }

    public String getOTHER() {
        return OTHER;
    }

    public String getPAGER() {
        return PAGER;
    }

    public String getPRIORITY() {
        return PRIORITY;
    }

    public String getSITEINDEX() {
        return SITEINDEX;
    }

    public void setBUSINESSTELEPHONE(String BUSINESSTELEPHONE) {
        this.BUSINESSTELEPHONE = BUSINESSTELEPHONE;
    }

    public void setCONTACTINDEX(String CONTACTINDEX) {
        this.CONTACTINDEX = CONTACTINDEX;
    }

    public void setCTYPE(String CTYPE) {
        this.CTYPE = CTYPE;
    }

    public void setDESCRIPTION(String DESCRIPTION) {
        this.DESCRIPTION = DESCRIPTION;
    }

    public void setEMAIL(String EMAIL) {
        this.EMAIL = EMAIL;
    }

    public void setFULLNAME(String FULLNAME) {
        this.FULLNAME = FULLNAME;
    }

    public void setHOMETELEPHONE(String HOMETELEPHONE) {
        this.HOMETELEPHONE = HOMETELEPHONE;
    }

    public void setMOBILE(String MOBILE) {
        this.MOBILE = MOBILE;
    }

    public void setOTHER(String OTHER) {
        this.OTHER = OTHER;
    }

    public void setPAGER(String PAGER) {
        this.PAGER = PAGER;
    }

    public void setPRIORITY(String PRIORITY) {
        this.PRIORITY = PRIORITY;
    }

    public void setSITEINDEX(String SITEINDEX) {
        this.SITEINDEX = SITEINDEX;
    }
}
