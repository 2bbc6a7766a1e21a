package com.dalteto.transport.http.bean;

/**
 * 调整后的签收单主要内容
 */
public class NewInvoices extends Invoices {
}
