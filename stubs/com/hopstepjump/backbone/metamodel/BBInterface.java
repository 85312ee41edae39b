/* Stand-in for the Backbone component runtime (com.hopstepjump.backbone), which no registry serves: own code written from its callers. */
package com.hopstepjump.backbone.metamodel;

/**
 * An interface, related to a Java interface.
 */
public class BBInterface {
	private String name;
	private Class<?> relatedClass;

	public void setName(String name) { this.name = name; }
	public String getName() { return name; }
	public void setRelatedClass(Class<?> relatedClass) { this.relatedClass = relatedClass; }
	public Class<?> getRelatedClass() { return relatedClass; }
}
