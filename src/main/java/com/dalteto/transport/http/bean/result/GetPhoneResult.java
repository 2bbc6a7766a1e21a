package com.dalteto.transport.http.bean.result;

/**
 * 调度电话：data 为号码，同 StringResult
 */
public class GetPhoneResult extends StringResult {
}
