/*
 * Holds one set of summed figures for an order as a plain mutable bean: four float square totals,
 * an order number, a parts string, a start time kept as text and a percentage. Each value is read
 * and written through its own getter and setter, with no checks or conversion.
 */
package com.dalteto.transport.http.bean;

public class Sum {
    /**
     * The four float totals default to 0 when never set, so an unset total cannot be told apart
     * from a real zero.
     */
    private float build_square;
    private float order_square;
    private float pump_square;
    private float over_square;
    private String start_time;
    private String parts;
    private String ordernum;
    /**
     * This is a boxed Double, unlike the float totals, so it stays null until set and callers that
     * unbox it must check for null first.
     */
    private Double producted_percent;
    public Double getProducted_percent() {
        return producted_percent;
    }

    public void setProducted_percent(Double producted_percent) {
        this.producted_percent = producted_percent;
    }

    public float getBuild_square() {
        return build_square;
    }

    public void setBuild_square(float build_square) {
        this.build_square = build_square;
    }

    public float getOrder_square() {
        return order_square;
    }

    public void setOrder_square(float order_square) {
        this.order_square = order_square;
    }

    public float getPump_square() {
        return pump_square;
    }

    public void setPump_square(float pump_square) {
        this.pump_square = pump_square;
    }

    public float getOver_square() {
        return over_square;
    }

    public void setOver_square(float over_square) {
        this.over_square = over_square;
    }

    public String getStart_time() {
        return start_time;
    }

    public void setStart_time(String start_time) {
        this.start_time = start_time;
    }

    public String getParts() {
        return parts;
    }

    public void setParts(String parts) {
        this.parts = parts;
    }

    public String getOrdernum() {
        return ordernum;
    }

    public void setOrdernum(String ordernum) {
        this.ordernum = ordernum;
    }


}
