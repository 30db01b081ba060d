// Stand-in for the billing library's result (see BillingHelper).
package billing;

public class BillingResult {
    public static final int OK = 0;
    public static final int NOT_PAID = 1;
    private final int response;
    private final String message;

    public BillingResult(int response, String message) {
        this.response = response;
        this.message = message;
    }

    public boolean isSuccess() {
        return response == OK;
    }

    public boolean isFailure() {
        return !isSuccess();
    }

    public int getResponse() {
        return response;
    }

    public void logResult() {
        android.util.Log.d("billing", response + " " + message);
    }

    public String getMessage() {
        return message;
    }
}
