/* Stand-in for the Backbone component runtime (com.hopstepjump.backbone), which no registry serves: own code written from its callers. */
package com.hopstepjump.backbone;

import java.lang.reflect.Field;
import java.rmi.ConnectException;
import java.rmi.Naming;
import java.rmi.Remote;
import java.rmi.RemoteException;
import java.rmi.registry.LocateRegistry;
import java.rmi.registry.Registry;
import java.rmi.server.ExportException;
import java.rmi.server.UnicastRemoteObject;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.hopstepjump.backbone.api.IRun;
import com.hopstepjump.backbone.api.TranquilComponent;
import com.hopstepjump.backbone.api.req;
import com.hopstepjump.backbone.constructor.RuntimePart;
import com.hopstepjump.backbone.exceptions.BackboneException;
import com.hopstepjump.backbone.metamodel.BBComponent;
import com.hopstepjump.backbone.metamodel.BBConnector;
import com.hopstepjump.backbone.metamodel.BBConnectorEnd;
import com.hopstepjump.backbone.metamodel.BBLayer;
import com.hopstepjump.backbone.metamodel.BBMetaModel;
import com.hopstepjump.backbone.metamodel.BBPart;

/**
 * The runtime: runs one model at a time, from a model built in code or from
 * model files (see ModelLoader), and binds itself as remotebackbone in this
 * machine's RMI registry, creating the registry when none runs.
 */
public class Backbone {
	private static RuntimePart runtime = new RuntimePart(null, new ArrayList<RuntimePart>());
	private static String topLevelName;
	private static Remote remoteBackbone;

	/**
	 * Starts a stratum from model files: Backbone layer.Component.port [load-list dir]
	 */
	public static void main(String[] args) throws BackboneException {
		if (args.length == 3) runModel(args[0], new String[] { args[1], args[2] });
		else runModel(args[0], new String[] { "arch/load-list.combine", "arch" });
	}

	/**
	 * Runs a model read from the model files of a load list, reusing the instances of
	 * the running components by class name.
	 * @param name layer.Component.port: the component to run and its run port
	 * @param loadListAndDir the load list and the folder of the files it names
	 */
	public static void runModel(String name, String[] loadListAndDir) throws BackboneException {
		BBMetaModel model = ModelLoader.load(loadListAndDir[0], loadListAndDir[1]);
		if (findComponent(name, model) == null) throw new BackboneException("Unknown stratum " + name);
		Map<String, Object> instances = new HashMap<String, Object>();
		for (RuntimePart part : getRuntime().getParts()) {
			instances.put(part.getRelatedInstance().getClass().getName(), part.getRelatedInstance());
		}
		runModel(name, model, instances);
	}

	/**
	 * Runs a model: makes an instance of each part of the named component, reusing the
	 * given instances by class name, connects the required ports, starts the components,
	 * stops the previous runtime's components that are not reused, and runs the part
	 * connected to the named port on its own thread.
	 * @param name layer.Component.port
	 */
	public static synchronized void runModel(String name, BBMetaModel model, Map<String, Object> instances) {
		BBComponent system = findComponent(name, model);
		if (system == null) throw new IllegalArgumentException("Unknown component " + name);
		String runPort = name.substring(name.lastIndexOf('.') + 1);

		Map<BBPart, Object> made = new LinkedHashMap<BBPart, Object>();
		List<RuntimePart> parts = new ArrayList<RuntimePart>();
		try {
			for (BBPart part : system.getParts()) {
				Class<?> type = part.getType().getRelatedClass();
				Object instance = instances.get(type.getName());
				if (instance == null) instance = type.getDeclaredConstructor().newInstance();
				made.put(part, instance);
				parts.add(new RuntimePart(instance, new ArrayList<RuntimePart>()));
			}
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException("Backbone: cannot make a part of " + name, e);
		}

		Map<Object, Object> reused = new IdentityHashMap<Object, Object>();
		for (Object instance : made.values()) reused.put(instance, instance);
		for (RuntimePart old : runtime.getParts()) {
			if (!reused.containsKey(old.getRelatedInstance()) && old.getRelatedInstance() instanceof TranquilComponent)
				((TranquilComponent) old.getRelatedInstance()).stopComponent();
		}

		Object runner = null;
		for (BBConnector connector : system.getConnectors()) {
			BBConnectorEnd a = connector.getEnds().get(0), b = connector.getEnds().get(1);
			if (a.getPart() == null || b.getPart() == null) {
				BBConnectorEnd outer = a.getPart() == null ? a : b, inner = outer == a ? b : a;
				if (outer.getPort().getName().equals(runPort)) runner = made.get(inner.getPart());
				continue;
			}
			if (a.getPort().getType().getRequires().isEmpty()) {
				BBConnectorEnd swap = a;
				a = b;
				b = swap;
			}
			connect(made.get(a.getPart()), a.getPort().getName(), made.get(b.getPart()));
		}

		for (Object instance : made.values()) {
			if (instance instanceof TranquilComponent) ((TranquilComponent) instance).setFailureHandler(DynamicBackbone.failureHandler);
		}
		for (Object instance : made.values()) {
			if (instance instanceof TranquilComponent) ((TranquilComponent) instance).startComponent();
		}
		runtime = new RuntimePart(null, parts);
		topLevelName = name;
		bind();

		if (runner instanceof IRun) {
			final IRun run = (IRun) runner;
			new Thread() {
				public void run() {
					run.run(new String[0]);
				}
			}.start();
		}
	}

	/**
	 * The running parts.
	 */
	public static RuntimePart getRuntime() {
		return runtime;
	}

	/**
	 * The name the running model was run under, or null if none runs.
	 */
	public static String getTopLevelName() {
		return topLevelName;
	}

	private static BBComponent findComponent(String name, BBMetaModel model) {
		int first = name.indexOf('.'), last = name.lastIndexOf('.');
		if (first < 0 || first == last) return null;
		BBLayer layer = model.getLayerByName(name.substring(0, first));
		return layer == null ? null : layer.getComponentByName(name.substring(first + 1, last));
	}

	/**
	 * Sets the field of the requiring instance marked with the port's name to the provider.
	 */
	private static void connect(Object requirer, String port, Object provider) {
		for (Class<?> c = requirer.getClass(); c != null; c = c.getSuperclass()) {
			for (Field field : c.getDeclaredFields()) {
				req r = field.getAnnotation(req.class);
				if (r != null && r.value().equals(port)) {
					try {
						field.setAccessible(true);
						field.set(requirer, provider);
						return;
					} catch (IllegalAccessException e) {
						throw new IllegalStateException(e);
					}
				}
			}
		}
		throw new IllegalArgumentException("Backbone: " + requirer.getClass().getName() + " has no port " + port);
	}

	private static void bind() {
		try {
			if (remoteBackbone == null) remoteBackbone = new RemoteRuntime();
			try {
				Naming.rebind("remotebackbone", remoteBackbone);
			} catch (ConnectException e) {
				LocateRegistry.createRegistry(Registry.REGISTRY_PORT);
				Naming.rebind("remotebackbone", remoteBackbone);
			}
		} catch (Exception e) {
			System.err.println("Backbone: cannot bind remotebackbone: " + e);
		}
	}

	/**
	 * The runtime as remote callers see it.
	 */
	private static class RemoteRuntime extends UnicastRemoteObject implements RemoteBackbone {
		RemoteRuntime() throws RemoteException {}

		public Object getInterfaceInstance(String interfaceName) throws RemoteException {
			Class<?> iface;
			try {
				iface = Class.forName(interfaceName);
			} catch (ClassNotFoundException e) {
				return null;
			}
			for (RuntimePart part : getRuntime().getParts()) {
				Object instance = part.getRelatedInstance();
				if (!iface.isInstance(instance)) continue;
				try {
					Class<?> proxy = Class.forName(instance.getClass().getName() + "$RemoteProxy");
					if (iface.isAssignableFrom(proxy))
						return proxy.getDeclaredConstructor(instance.getClass()).newInstance(instance);
				} catch (ReflectiveOperationException e) {
					// no RemoteProxy of its own
				}
				if (instance instanceof Remote) {
					try {
						UnicastRemoteObject.exportObject((Remote) instance, 0);
					} catch (ExportException e) {
						// exported already
					}
				}
				return instance;
			}
			return null;
		}
	}
}
