/* Stand-in for the Backbone component runtime (com.hopstepjump.backbone), which no registry serves: own code written from its callers. */
package com.hopstepjump.backbone.exceptions;

/**
 * A model could not be loaded or run.
 */
public class BackboneException extends Exception {
	public BackboneException(String message) {
		super(message);
	}
}
