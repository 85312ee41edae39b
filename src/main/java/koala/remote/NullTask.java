/*
 * A KoalaTask whose constructor and initialise do nothing, so any parameters are ignored.
 */
package koala.remote;

import koala.task.KoalaTask;

public class NullTask extends KoalaTask {
	
	public NullTask() {}

	@Override
	public void initialise (Object[] params) throws IllegalArgumentException {}

}
