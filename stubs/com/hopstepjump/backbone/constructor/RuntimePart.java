/* Stand-in for the Backbone component runtime (com.hopstepjump.backbone), which no registry serves: own code written from its callers. */
package com.hopstepjump.backbone.constructor;

import java.util.List;

/**
 * A running part: a leaf has the instance of its component, a composite has parts.
 */
public class RuntimePart {
	private final Object instance;
	private final List<RuntimePart> parts;

	public RuntimePart(Object instance, List<RuntimePart> parts) {
		this.instance = instance;
		this.parts = parts;
	}

	/** The instance of a leaf part, null for a composite. */
	public Object getRelatedInstance() { return instance; }

	public List<RuntimePart> getParts() { return parts; }
}
