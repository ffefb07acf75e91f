package com.evlanix.shaiwei.model;

/**
 * 
 * 已处理邀约列表分隔栏数据模型
 *
 */
public class DealtPartyDivider extends Party {

};
