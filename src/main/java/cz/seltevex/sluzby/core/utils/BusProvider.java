package cz.seltevex.sluzby.core.utils;

import com.squareup.otto.Bus;
import com.squareup.otto.ThreadEnforcer;

/**
 * One event bus shared by the whole app.
 */
public class BusProvider {

    /**
     * Events posted on the bus; an enum, so it can also travel as an intent extra.
     */
    public enum BusEvent {
        LOGIN_EVENT
    }

    // Events are posted from REST callbacks, so any thread may post.
    private static final Bus BUS = new Bus(ThreadEnforcer.ANY);

    /**
     * Every caller gets the same bus, so registering and posting always meet.
     */
    public static Bus getInstance() {
        return BUS;
    }

    /**
     * The private constructor means only the static bus is ever used.
     */
    private BusProvider() {
    }
}
