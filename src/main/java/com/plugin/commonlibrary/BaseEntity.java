/*
 * Generic response envelope that pairs an integer status with typed content.
 */
package com.plugin.commonlibrary;

public class BaseEntity<T> {

    private int status;
    private T content;

    public int getStatus() {
        return status;
    }

    public T getContent() {
        return content;
    }
}
