/* Stand-in for the Backbone component runtime (com.hopstepjump.backbone), which no registry serves: own code written from its callers. */
package com.hopstepjump.backbone.metamodel;

import java.util.ArrayList;
import java.util.List;

/**
 * The interfaces a port provides and requires.
 */
public class BBPortType {
	private final List<BBInterface> provides = new ArrayList<BBInterface>();
	private final List<BBInterface> requires = new ArrayList<BBInterface>();

	public void addProvide(BBInterface iface) { provides.add(iface); }
	public void addRequire(BBInterface iface) { requires.add(iface); }
	public List<BBInterface> getProvides() { return provides; }
	public List<BBInterface> getRequires() { return requires; }
}
