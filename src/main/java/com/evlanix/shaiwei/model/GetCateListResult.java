package com.evlanix.shaiwei.model;

import com.evlanix.shaiwei.http.CommonHttpResult;

import java.util.List;

/**
 * The reply of cate/browser/search as the legacy CateManager parses it.
 */
public class GetCateListResult extends CommonHttpResult<List<Cate>> {
}
