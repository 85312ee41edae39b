/* Stand-in for the Backbone component runtime (com.hopstepjump.backbone), which no registry serves: own code written from its callers. */
package com.hopstepjump.backbone.api;

/**
 * The interface of the part that a model is run from.
 */
public interface IRun {
	void run(String[] args);
}
