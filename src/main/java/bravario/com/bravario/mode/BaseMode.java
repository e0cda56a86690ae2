package bravario.com.bravario.mode;

/**
 * Common reply: code and msg (from the legacy BaseMode), plus status and message (note deletion,
 * status 1 means deleted) and total (note lists, text, "0" means none).
 */
public class BaseMode extends com.mivetia.mode.BaseMode {

    private int status;
    private String message;
    private String total;

    public int getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }

    public String getTotal() {
        return total;
    }

    @Override
    public String toString() {
        return "BaseMode{code=" + code + ", msg=" + msg + ", status=" + status + ", message=" + message + ", total=" + total + "}";
    }
}
