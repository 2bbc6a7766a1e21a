package com.dalteto.transport.http.bean;

/**
 * 配比
 */

public class Peibi {
}
