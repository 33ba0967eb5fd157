// Stand-in for the mobile ads library's AdapterResponseInfo (an ad service, not rebuilt here): the source that filled an ad.
package com.google.android.gms.ads;

public class AdapterResponseInfo {
    private final String adapterClassName;
    private final String adSourceName;
    private final String adSourceId;

    public AdapterResponseInfo(String adapterClassName, String adSourceName, String adSourceId) {
        this.adapterClassName = adapterClassName;
        this.adSourceName = adSourceName;
        this.adSourceId = adSourceId;
    }

    public String getAdapterClassName() {
        return adapterClassName;
    }

    public String getAdSourceName() {
        return adSourceName;
    }

    public String getAdSourceId() {
        return adSourceId;
    }

    public String getAdSourceInstanceName() {
        return adSourceName;
    }

    public String getAdSourceInstanceId() {
        return adSourceId;
    }
}
