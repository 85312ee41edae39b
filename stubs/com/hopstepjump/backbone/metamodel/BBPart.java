/* Stand-in for the Backbone component runtime (com.hopstepjump.backbone), which no registry serves: own code written from its callers. */
package com.hopstepjump.backbone.metamodel;

/**
 * A part of a composite component: an instance of its type.
 */
public class BBPart {
	private String name;
	private BBComponent type;

	public void setName(String name) { this.name = name; }
	public String getName() { return name; }
	public void setType(BBComponent type) { this.type = type; }
	public BBComponent getType() { return type; }
}
