/* Stand-in for the Backbone component runtime (com.hopstepjump.backbone), which no registry serves: own code written from its callers. */
package com.hopstepjump.backbone;

/**
 * The runtime's handling of failures: components report their failures to it.
 */
public class DynamicBackbone {

	/**
	 * Where a component reports a failure.
	 */
	public interface RemoteDynamicBackbone {
		void handleComponentFailure(Object event, Object component);
	}

	/**
	 * The runtime's failure handler: reports each failure on stderr.
	 */
	static final RemoteDynamicBackbone failureHandler = new RemoteDynamicBackbone() {
		public void handleComponentFailure(Object event, Object component) {
			System.err.println("Backbone: component " + component.getClass().getName() + " failed: " + event);
		}
	};
}
