package adlog.more.transport.services;

/**
 * Tells GpsCaptureService how often to ask for location updates.
 */
public interface LocationListenerPolicy {

	/**
	 * @return the minimum time between location updates, in milliseconds
	 */
	long getDesiredPollingInterval();
}
