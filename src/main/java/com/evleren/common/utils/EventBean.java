/*
 * Empty event type passed through RxBus. Its runtime class name serves as the default post tag.
 */
package com.evleren.common.utils;

public class EventBean {
}
