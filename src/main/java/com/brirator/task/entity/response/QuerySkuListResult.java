package com.brirator.task.entity.response;

import java.util.List;

/** Product ids the server sells, split into one-time and subscription products. */
public class QuerySkuListResult {
    private List<String> inappSkuList;
    private List<String> subsSkuList;

    public List<String> getInappSkuList() {
        return inappSkuList;
    }

    public List<String> getSubsSkuList() {
        return subsSkuList;
    }
}
