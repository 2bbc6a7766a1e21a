package com.dalteto.transport.http.bean;

/**
 * 分组方量
 */
public class GroupSquare {
}
