/*
 * Api client that can be connected and given sign-in callbacks.
 */
package unnamed;

public interface Connectable extends Api.Client {
    void connect();
    void setCallback(SignInCallbacks callbacks);
}
