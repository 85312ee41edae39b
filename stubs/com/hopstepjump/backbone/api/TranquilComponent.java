/* Stand-in for the Backbone component runtime (com.hopstepjump.backbone), which no registry serves: own code written from its callers. */
package com.hopstepjump.backbone.api;

import java.util.Vector;

import com.hopstepjump.backbone.DynamicBackbone;

/**
 * A component that the runtime starts and stops.
 */
public interface TranquilComponent {
	void startComponent();
	void stopComponent();
	boolean transactionInProgress();
	Vector<Object> getReusedComponents();
	void setFailureHandler(DynamicBackbone.RemoteDynamicBackbone failureHandler);
}
