package com.dalteto.transport.event;

/**
 * 工程量统计信息更新事件
 */
public class StatisticUpdateEvent {

}
