/* Stand-in for the Backbone component runtime (com.hopstepjump.backbone), which no registry serves: own code written from its callers. */
package com.hopstepjump.backbone.metamodel;

import java.util.ArrayList;
import java.util.List;

/**
 * A component: a leaf related to a Java class, or a composite of parts and connectors.
 */
public class BBComponent {
	private String name;
	private boolean related;
	private Class<?> relatedClass;
	private final List<BBPort> ports = new ArrayList<BBPort>();
	private final List<BBPart> parts = new ArrayList<BBPart>();
	private final List<BBConnector> connectors = new ArrayList<BBConnector>();

	public void setName(String name) { this.name = name; }
	public String getName() { return name; }
	public void setRelated(boolean related) { this.related = related; }
	public void setRelatedClass(Class<?> relatedClass) { this.relatedClass = relatedClass; }
	public Class<?> getRelatedClass() { return relatedClass; }

	public void addPort(BBPort port) { ports.add(port); }
	public List<BBPort> getPorts() { return ports; }

	public BBPort getPortByName(String name) {
		for (BBPort port : ports)
			if (port.getName().equals(name)) return port;
		return null;
	}

	public void addPart(BBPart part) { parts.add(part); }
	public List<BBPart> getParts() { return parts; }

	public BBPart getPartByName(String name) {
		for (BBPart part : parts)
			if (part.getName().equals(name)) return part;
		return null;
	}

	public void addConnector(BBConnector connector) { connectors.add(connector); }
	public List<BBConnector> getConnectors() { return connectors; }
}
