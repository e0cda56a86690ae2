/*
 * Holds three integer state codes, 0, 1 and 2, as shared constants.
 */
package app.event;

public class EventTypes {
    public static final int STATE_ONE=0x0;
    public static final int STATE_TWO=0x1;
    public static final int STATE_THREE=0x2;
}
