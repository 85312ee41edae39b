/* Stand-in for the Backbone component runtime (com.hopstepjump.backbone), which no registry serves: own code written from its callers. */
package com.hopstepjump.backbone.metamodel;

import java.util.ArrayList;
import java.util.List;

/**
 * A connector between two ports: a requiring one and a providing one, or a part's
 * port and a port of the composite itself.
 */
public class BBConnector {
	private String name;
	private final List<BBConnectorEnd> ends = new ArrayList<BBConnectorEnd>();

	public void setName(String name) { this.name = name; }
	public void addEnd(BBConnectorEnd end) { ends.add(end); }
	public List<BBConnectorEnd> getEnds() { return ends; }
}
