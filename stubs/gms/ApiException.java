// Stand-in for the Google services' API error (the sign-in service is not served here).
package gms;

public class ApiException extends Exception {
    public ApiException(int statusCode) {
        super(statusCode + ": ");
    }
}
