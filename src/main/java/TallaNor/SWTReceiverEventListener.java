/*
 * Callback given a message when the receiver worker finishes.
 */
package TallaNor;

public interface SWTReceiverEventListener {

    int OnReceiverThreadExit(String message);
}
