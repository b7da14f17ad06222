/*
 * Holds an operation's result or the exception it raised, plus an arbitrary tag.
 */
package cz.seltevex.sluzby.core.asynch;

public class OperationResult<T> {
    public Exception Exception;

    public T Result;
    public Object Tag;
}
