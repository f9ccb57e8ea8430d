package adlog.more.transport.services;

/**
 * A fixed polling interval, set once in the constructor (0 = as often as the provider can).
 */
public class AbsoluteLocationListenerPolicy implements LocationListenerPolicy {

	private final long interval;

	public AbsoluteLocationListenerPolicy(long interval) {
		this.interval = interval;
	}

	public long getDesiredPollingInterval() {
		return interval;
	}
}
