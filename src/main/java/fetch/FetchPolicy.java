package fetch;

import app.startup.ProvidingDependency;

/**
 * The remote config fetch trigger intervals, in seconds.
 */
public abstract class FetchPolicy extends ProvidingDependency {
    /** Interval after a custom audience change. */
    public abstract int getShortTtl();

    /** Interval after a connectivity change. */
    public abstract int getLongTtl();

    /** Interval of the periodic timer. */
    public abstract int getExpiryTtl();
}
