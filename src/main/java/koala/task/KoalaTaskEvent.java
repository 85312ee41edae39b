/*
 * Serializable base for task events, recording the task that raised each one.
 */
package koala.task;

import java.io.Serializable;

public abstract class KoalaTaskEvent implements Serializable {
	final public KoalaTask source; 
	
	public KoalaTaskEvent(KoalaTask source) {
		this.source = source;
	}
}
