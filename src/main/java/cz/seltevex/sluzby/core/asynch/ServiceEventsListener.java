/*
 * Callback for an operation's start and for its completion, which carries an OperationResult.
 */
package cz.seltevex.sluzby.core.asynch;

public interface ServiceEventsListener {
    public void Starting();
    public void Completed(OperationResult result);
}
