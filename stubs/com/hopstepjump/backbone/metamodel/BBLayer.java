/* Stand-in for the Backbone component runtime (com.hopstepjump.backbone), which no registry serves: own code written from its callers. */
package com.hopstepjump.backbone.metamodel;

import java.util.ArrayList;
import java.util.List;

/**
 * A layer of a model: the interfaces and components it defines.
 */
public class BBLayer {
	private String name;
	private boolean global;
	private final List<BBInterface> interfaces = new ArrayList<BBInterface>();
	private final List<BBComponent> components = new ArrayList<BBComponent>();

	public BBLayer(BBMetaModel model) {}

	public void setName(String name) { this.name = name; }
	public String getName() { return name; }
	public void setGlobal(boolean global) { this.global = global; }

	public void addDefinesInterface(BBInterface iface) { interfaces.add(iface); }

	public BBInterface getInterfaceByName(String name) {
		for (BBInterface iface : interfaces)
			if (iface.getName().equals(name)) return iface;
		return null;
	}

	public void addDefinesComponent(BBComponent component) { components.add(component); }

	public BBComponent getComponentByName(String name) {
		for (BBComponent component : components)
			if (component.getName().equals(name)) return component;
		return null;
	}
}
