/*
 * Holds one workplace record parsed from XML. Every element here is required, so a response
 * lacking any of the ten tags fails to parse rather than leaving a field null. All values,
 * including the codes and seq, are kept as strings and exposed only through getters.
 */
package com.torlevio.pojo;

import org.simpleframework.xml.Element;

public class CompanyItem {

    @Element
    String bzowrRgstNo;

    @Element
    String dataCrtYm;

    @Element
    String ldongAddrMgplDgCd;

    @Element
    String ldongAddrMgplSgguCd;

    @Element
    String ldongAddrMgplSgguEmdCd;

    /**
     * seq is text; numeric ordering needs parsing by the caller.
     */
    @Element
    String seq;

    @Element
    String wkplJnngStcd;

    @Element
    String wkplNm;

    @Element
    String wkplRoadNmDtlAddr;

    @Element
    String wkplStylDvcd;

    public String getBzowrRgstNo() {
        return bzowrRgstNo;
    }

    public String getDataCrtYm() {
        return dataCrtYm;
    }

    public String getLdongAddrMgplDgCd() {
        return ldongAddrMgplDgCd;
    }

    public String getLdongAddrMgplSgguCd() {
        return ldongAddrMgplSgguCd;
    }

    public String getLdongAddrMgplSgguEmdCd() {
        return ldongAddrMgplSgguEmdCd;
    }

    public String getSeq() {
        return seq;
    }

    public String getWkplJnngStcd() {
        return wkplJnngStcd;
    }

    public String getWkplNm() {
        return wkplNm;
    }

    public String getWkplRoadNmDtlAddr() {
        return wkplRoadNmDtlAddr;
    }

    public String getWkplStylDvcd() {
        return wkplStylDvcd;
    }
}
