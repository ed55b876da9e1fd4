package main.com.jiutong.order_lib.event;

/** 订单状态已变化 */
public class OrderUpdateEvent {
}
