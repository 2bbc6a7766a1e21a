/*
 * Extends Result with one SiteInfo payload in data, which stays null until it is set.
 */
package com.dalteto.transport.http.bean.result;

import com.dalteto.transport.http.bean.Result;
import com.dalteto.transport.http.bean.SiteInfo;

public class GetSiteInfoResult extends Result {

    private SiteInfo data;

    public SiteInfo getData() {
        return data;
    }

    public void setData(SiteInfo data) {
        this.data = data;
    }
}
