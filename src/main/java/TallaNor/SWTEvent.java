/*
 * A deferred action; Execute runs it and returns an int.
 */
package TallaNor;

public interface SWTEvent {
    
    int Execute();
}
