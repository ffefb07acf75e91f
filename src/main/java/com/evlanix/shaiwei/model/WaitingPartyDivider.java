package com.evlanix.shaiwei.model;

/**
 * 
 * 待定邀约列表的分隔栏数据模型
 *
 */
public class WaitingPartyDivider extends Party {

};
