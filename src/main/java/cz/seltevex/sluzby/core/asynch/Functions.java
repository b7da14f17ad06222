/*
 * Declares generic callback interfaces. IFunc returns a value and may throw any Exception, IAction
 * and IAction1 return nothing, and IFunc1 and IFunc2 map one or two arguments to a result without
 * checked exceptions.
 */
package cz.seltevex.sluzby.core.asynch;

public class Functions {
    @SuppressWarnings("unchecked")
    public interface IFunc<Res> {
        Res Func() throws Exception;
    }

    @SuppressWarnings("unchecked")
    public interface IAction {
        void Action();
    }

    @SuppressWarnings("unchecked")
    public interface IAction1<T> {
        void Action(T arg);
    }



    @SuppressWarnings("unchecked")
    public interface IFunc1<T, Res> {
        Res Func(T arg);
    }

    @SuppressWarnings("unchecked")
    public interface IFunc2<T1, T2, Res> {
        Res Func(T1 arg1, T2 arg2);
    }
}
