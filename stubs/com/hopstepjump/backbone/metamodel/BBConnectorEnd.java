/* Stand-in for the Backbone component runtime (com.hopstepjump.backbone), which no registry serves: own code written from its callers. */
package com.hopstepjump.backbone.metamodel;

/**
 * An end of a connector: a port of a part, or, without a part, of the composite itself.
 */
public class BBConnectorEnd {
	private BBPart part;
	private BBPort port;

	public void setPart(BBPart part) { this.part = part; }
	public BBPart getPart() { return part; }
	public void setPort(BBPort port) { this.port = port; }
	public BBPort getPort() { return port; }
}
