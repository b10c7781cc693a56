package com.syrerix.home.bean;

/**
 * 设备相关消息数据
 */
public class MessageBean {
}
