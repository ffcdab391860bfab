package com.brirator.task.entity.request;

/** Body of the product list query (no fields). */
public class QuerySkuListData {
}
