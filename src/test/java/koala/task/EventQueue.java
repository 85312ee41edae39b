package koala.task;

import java.rmi.RemoteException;
import java.rmi.server.UnicastRemoteObject;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * A remote KoalaTaskListener that queues the events it is given.
 */
public class EventQueue extends UnicastRemoteObject implements KoalaTaskListener {
	private final BlockingQueue<KoalaTaskEvent> events = new LinkedBlockingQueue<KoalaTaskEvent>();

	/**
	 * The UnicastRemoteObject constructor exports the queue, so the robot side can call
	 * eventHappened remotely.
	 */
	public EventQueue() throws RemoteException {}

	public void eventHappened(KoalaTaskEvent event) {
		// The LinkedBlockingQueue has no capacity limit here, so add never blocks the remote
		// caller or fails for lack of room.
		events.add(event);
	}

	/**
	 * The next event, or null when none comes within the given seconds.
	 */
	public KoalaTaskEvent next(int seconds) throws InterruptedException {
		return events.poll(seconds, TimeUnit.SECONDS);
	}
}
