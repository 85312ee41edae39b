/* Stand-in for the Backbone component runtime (com.hopstepjump.backbone), which no registry serves: own code written from its callers. */
package com.hopstepjump.backbone.metamodel;

/**
 * A named port of a component.
 */
public class BBPort {
	private String name;
	private BBPortType type;

	public void setName(String name) { this.name = name; }
	public String getName() { return name; }
	public void setType(BBPortType type) { this.type = type; }
	public BBPortType getType() { return type; }
}
