package app.wifi;

/**
 * The answer of a Wi-Fi driver command: the status and output its callback hands back.
 */
public class DriverCommandResult {
    private final String label;
    private Integer status;
    private String output;

    public DriverCommandResult(String label) {
        this.label = label;
    }

    public void onResult(Integer status, String output) {
        this.status = status;
        this.output = output;
    }

    public boolean isSuccess() {
        return status != null && status == 0;
    }

    @Override
    public String toString() {
        return label + ": " + status + " " + output;
    }
}
