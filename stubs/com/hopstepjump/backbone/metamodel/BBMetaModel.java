/* Stand-in for the Backbone component runtime (com.hopstepjump.backbone), which no registry serves: own code written from its callers. */
package com.hopstepjump.backbone.metamodel;

import java.util.ArrayList;
import java.util.List;

/**
 * A model: its layers.
 */
public class BBMetaModel {
	private final List<BBLayer> layers = new ArrayList<BBLayer>();

	public void addLayer(BBLayer layer) { layers.add(layer); }

	public BBLayer getLayerByName(String name) {
		for (BBLayer layer : layers)
			if (layer.getName().equals(name)) return layer;
		return null;
	}
}
