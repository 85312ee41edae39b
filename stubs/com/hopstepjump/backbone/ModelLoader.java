/* Stand-in for the Backbone component runtime (com.hopstepjump.backbone), which no registry serves: own code written from its callers. */
package com.hopstepjump.backbone;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import com.hopstepjump.backbone.exceptions.BackboneException;
import com.hopstepjump.backbone.metamodel.BBComponent;
import com.hopstepjump.backbone.metamodel.BBConnector;
import com.hopstepjump.backbone.metamodel.BBConnectorEnd;
import com.hopstepjump.backbone.metamodel.BBInterface;
import com.hopstepjump.backbone.metamodel.BBLayer;
import com.hopstepjump.backbone.metamodel.BBMetaModel;
import com.hopstepjump.backbone.metamodel.BBPart;
import com.hopstepjump.backbone.metamodel.BBPort;
import com.hopstepjump.backbone.metamodel.BBPortType;

/**
 * Reads model files into a model. The stand-in's own line format:
 * <p>
 * The load list names one model file a line, relative to the folder given with it.
 * In a model file, one statement a line, '#' starting a comment:
 * <pre>
 * layer NAME               starts a layer
 * component NAME           starts a composite component in the layer
 * part NAME CLASS          adds a part to the component, an instance of CLASS
 * connect PART.PORT OTHER  connects PART's required port PORT (its @req field) to part OTHER
 * run PART                 connects the component's port "run" to PART, an IRun
 * </pre>
 * So "layer base", "component Robot" and "run architect" are run as base.Robot.run.
 */
class ModelLoader {

	static BBMetaModel load(String loadList, String dir) throws BackboneException {
		BBMetaModel model = new BBMetaModel();
		for (String file : lines(new File(loadList))) {
			BBLayer layer = null;
			BBComponent component = null;
			for (String line : lines(new File(dir, file))) {
				String[] words = line.split("\\s+");
				if (words[0].equals("layer") && words.length == 2) {
					layer = new BBLayer(model);
					layer.setName(words[1]);
					model.addLayer(layer);
				} else if (words[0].equals("component") && words.length == 2 && layer != null) {
					component = new BBComponent();
					component.setName(words[1]);
					layer.addDefinesComponent(component);
				} else if (words[0].equals("part") && words.length == 3 && component != null) {
					BBComponent type = new BBComponent();
					type.setName(words[2]);
					type.setRelated(true);
					try {
						type.setRelatedClass(Class.forName(words[2]));
					} catch (ClassNotFoundException e) {
						throw new BackboneException(file + ": unknown class " + words[2]);
					}
					BBPart part = new BBPart();
					part.setName(words[1]);
					part.setType(type);
					component.addPart(part);
				} else if (words[0].equals("connect") && words.length == 3 && component != null) {
					String[] from = words[1].split("\\.");
					BBPart requirer = part(component, from[0], file), provider = part(component, words[2], file);
					BBInterface iface = new BBInterface();
					iface.setName(from[1]);
					BBPortType required = new BBPortType(), provided = new BBPortType();
					required.addRequire(iface);
					provided.addProvide(iface);
					connect(component, requirer, port(requirer, from[1], required), provider,
							port(provider, "prov_" + from[1], provided));
				} else if (words[0].equals("run") && words.length == 2 && component != null) {
					BBPart runner = part(component, words[1], file);
					BBPort run = port(null, "run", new BBPortType());
					component.addPort(run);
					connect(component, runner, port(runner, "prov_run", new BBPortType()), null, run);
				} else {
					throw new BackboneException(file + ": cannot read \"" + line + "\"");
				}
			}
		}
		return model;
	}

	private static List<String> lines(File file) throws BackboneException {
		List<String> lines = new ArrayList<String>();
		try {
			BufferedReader in = new BufferedReader(new FileReader(file));
			String line;
			while ((line = in.readLine()) != null) {
				line = line.replaceAll("#.*", "").trim();
				if (line.length() > 0) lines.add(line);
			}
			in.close();
		} catch (IOException e) {
			throw new BackboneException("Cannot read " + file + ": " + e.getMessage());
		}
		return lines;
	}

	private static BBPart part(BBComponent component, String name, String file) throws BackboneException {
		BBPart part = component.getPartByName(name);
		if (part == null) throw new BackboneException(file + ": unknown part " + name);
		return part;
	}

	private static BBPort port(BBPart part, String name, BBPortType type) {
		BBPort port = new BBPort();
		port.setName(name);
		port.setType(type);
		if (part != null) part.getType().addPort(port);
		return port;
	}

	private static void connect(BBComponent component, BBPart a, BBPort portA, BBPart b, BBPort portB) {
		BBConnector connector = new BBConnector();
		BBConnectorEnd endA = new BBConnectorEnd(), endB = new BBConnectorEnd();
		endA.setPart(a);
		endA.setPort(portA);
		endB.setPart(b);
		endB.setPort(portB);
		connector.addEnd(endA);
		connector.addEnd(endB);
		component.addConnector(connector);
	}
}
