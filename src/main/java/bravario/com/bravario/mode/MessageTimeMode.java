/*
 * Holds a single long time value, used by the news detail timestamps.
 */
package bravario.com.bravario.mode;

/**
 * 创建时间
 */

public class MessageTimeMode {
    public long time;
}
