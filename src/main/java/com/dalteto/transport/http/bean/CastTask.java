/*
 * Declares no fields or methods, so instances carry no state of their own.
 */
package com.dalteto.transport.http.bean;

public class CastTask {
}
