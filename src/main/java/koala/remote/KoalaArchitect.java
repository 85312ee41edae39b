/*
 * Serves remote clients that ask for either a named stratum or a requirement-driven architecture
 * to be built and run through Backbone. Component descriptions are parsed from components.txt into
 * static lists; runArchitecture searches them depth-first for usable components that provide the
 * requirement and, transitively, each chosen component's requirements. It then builds a Backbone
 * metamodel with one part per chosen component, connects required ports to matching provided
 * ports, and runs it with existing objects reused. Backbone calls run, which binds this object
 * under "control" once, optionally starts the task, and polls mustTerminate, which runStratum and
 * runArchitecture set once their runModel call returns.
 */
package koala.remote;

import com.hopstepjump.backbone.Backbone;
import com.hopstepjump.backbone.api.IRun;
import com.hopstepjump.backbone.api.req;
import com.hopstepjump.backbone.constructor.RuntimePart;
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

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.Serializable;
import java.rmi.Naming;
import java.rmi.RMISecurityManager;
import java.rmi.RemoteException;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.Vector;

import koala.task.ArchitectureCompleteEvent;
import koala.task.KoalaTask;

public class KoalaArchitect extends KoalaProxy implements IRun, RemoteArchitect {
	/**
	 * Filled through the Backbone "task" port; startTask(Serializable[]) does nothing while it
	 * holds a NullTask.
	 */
	@req("task")
	public KoalaTask task;
	
	/**
	 * Written by runStratum and runArchitecture and read by run's polling loop, possibly on
	 * different threads; volatile makes the write visible to the loop.
	 */
	private volatile boolean mustTerminate = false;
	/**
	 * Read and written only inside run, so later run calls skip the registry binding.
	 */
	private boolean boundOnce = false;

	/**
	 * Constructs an instance of KoalaArchitect. No parameters are required.
	 * @throws RemoteException
	 */
    public KoalaArchitect() throws RemoteException {
    	// Loading is static and guarded, so only the first instance with an empty list reads the
    	// file.
    	loadComponentDescriptions();
    }
    
	/* (non-Javadoc)
	 * @see koala.remote.RemoteArchitect#getCurrentStratum()
	 */
	public String getCurrentStratum() {
		return Backbone.getTopLevelName();
	}

	/* (non-Javadoc)
	 * @see koala.remote.RemoteArchitect#runStratum(java.lang.String)
	 */
	public void runStratum(String stratumName) throws RemoteException, ArchitectureException {
		try {
			// mustTerminate is set only if runModel returns normally; a BackboneException leaves
			// it unchanged.
			Backbone.runModel(stratumName, new String[] { "arch/load-list.combine", "arch" });
			mustTerminate = true;
		} catch (BackboneException e) {
			System.err.println("Stratum construction failed:");
			e.printStackTrace();
			// The caller receives only the message; the full stack trace is printed locally on
			// stderr.
			throw new ArchitectureException("Stratum construction failed: " + e.getMessage());
		}
	}
	
	/**
	 * Shared by all instances, in file order; constructArchitecture tries providers in this order,
	 * so an earlier line wins over a later provider of the same interface.
	 */
	private static Vector<Component> components = new Vector<Component>();
	/**
	 * Distinct provided interface names in first-seen order; runArchitecture turns every one
	 * except IRun into a BBInterface via Class.forName, not only those in the chosen architecture.
	 */
	private static Vector<String> interfaces = new Vector<String>();
	/**
	 * One line of components.txt; req and reqPorts are parallel, so reqPorts[i] names the port
	 * that requires interface req[i].
	 */
	private static class Component {
		public final Vector<String> prov = new Vector<String>();
		public final Vector<String> req = new Vector<String>();
		public final Vector<String> reqPorts = new Vector<String>();
		public final String name;
		public final boolean available;
		public final String platform;
		public Component(String name, boolean available, String platform) {
			this.name = name;
			this.available = available;
			this.platform = platform;
		}
		/**
		 * True only when available and the platform is "any", or "windows" while os.name contains
		 * "Windows"; for example a "linux" entry is never usable, and a "windows" entry is
		 * unusable on other systems.
		 */
		public boolean usable() {
			String os = System.getProperty("os.name");
			return (available && (((os.contains("Windows")) && (platform.equals("windows"))) || (platform.equals("any"))));
		}
		public String toString() {
			return name;
		}
	}
	
	private static void loadComponentDescriptions() {
		// Parsing runs only while the list is empty, so repeated construction does not duplicate
		// entries; a partly read file leaves its parsed entries in place.
		if (components.size() == 0) {
			try {
				// Relative path, so it is resolved against the process's working directory.
				BufferedReader in = new BufferedReader(new FileReader(new File("components.txt")));
				String line;
				
				while ((line = in.readLine()) != null) {
					StringTokenizer tok = new StringTokenizer(line, ",");
					// The first three fields are name, the exact text "true" for available
					// (anything else means false), and platform; a line with fewer fields raises
					// NoSuchElementException, which the IOException handler does not catch.
					Component comp = new Component(tok.nextToken(), (tok.nextToken().equals("true")), tok.nextToken());
					while (tok.hasMoreTokens()) {
						String next = tok.nextToken();
						// StringTokenizer never returns empty tokens, so substring(0, 1) has a
						// character to read; tokens with neither "+" nor "-" are ignored.
						if (next.substring(0, 1).equals("+")) { // provides
							comp.prov.add(next.substring(1));
							if (!interfaces.contains(next.substring(1))) {
								interfaces.add(next.substring(1));
							}
						} else if (next.substring(0, 1).equals("-")) { // requires, as port:interface
							// For example "-motors:koala.KoalaMotors" adds port "motors" and
							// interface "koala.KoalaMotors" at the same index of the two parallel
							// lists.
							StringTokenizer portTok = new StringTokenizer(next.substring(1), ":");
							comp.reqPorts.add(portTok.nextToken());
							comp.req.add(portTok.nextToken());
						}
					}
					components.add(comp);
				}
				
				in.close();
			} catch (IOException e) {
				System.err.println("IO exception while loading components.txt!");
			}			
		}
	}
	
	private boolean containsProvider(Vector<Component> arch, String iface) {
		boolean found = false;
		for (Component comp : arch) {
			if (comp.prov.contains(iface)) {
				found = true;
				break;
			}
		}
		return found;
	}
	
	@SuppressWarnings("unchecked")
	private Vector<Component> copy(Vector<Component> arch) {
		Vector<Component> vect = new Vector<Component>();
		vect.addAll(arch);
		return vect;
	}
	
	/**
	 * Backtracking depth-first search: returns arch unchanged if it already provides iface,
	 * otherwise tries each usable provider in order, resolving its requirements one after another
	 * on the growing vector, and returns the first result that satisfies all of them, or null. For
	 * example, with A(+X, -p:Y) and B(+Y), requirement X gives [self, A, B]; if no usable
	 * component provides Y, A is dropped and the next provider of X is tried.
	 */
	private Vector<Component> constructArchitecture(Vector<Component> arch, String iface) {
		if (!containsProvider(arch, iface)) {			
			for (Component c : components) {
				if (c.usable() && (c.prov.contains(iface))) {
					Vector<Component> newArch = copy(arch);
					newArch.add(c);
					Vector<Component> newerArch = copy(newArch);
					for (String nextIFace : c.req) {
						newerArch = constructArchitecture(newerArch, nextIFace);
						if (newerArch == null) break;
					}
					if (newerArch != null) return newerArch;
				}
			}
			return null;
		} else {
			return arch;
		}
	}
	
	/* (non-Javadoc)
	 * @see koala.remote.RemoteArchitect#runArchitecture(java.lang.String)
	 */
	public void runArchitecture(String requirement) throws RemoteException, ArchitectureException {
		// The model is created programmatically, so the constructor calls and function calls can be stated
		// directly in code. No need to load a text-file model.
		
		try {
			// Describes the architect itself so it becomes a part with a prov_IRun port for the
			// run connector and the task, motors and sensors required ports.
			Component self = new Component("koala.remote.KoalaArchitect", true, "any");
			self.prov.add("IRun");
			self.req.add("koala.task.KoalaTask");
			self.reqPorts.add("task");
			self.req.add("koala.KoalaMotors");
			self.reqPorts.add("motors");
			self.req.add("koala.KoalaSensors");
			self.reqPorts.add("sensors");

			Vector<Component> topLevelArch = new Vector<Component>();
			topLevelArch.add(self);
			// Only the requirement is searched for; the architect's own three requirements get
			// providers only if the search happens to add them.
			Vector<Component> arch = constructArchitecture(topLevelArch, requirement);
			
			if (arch == null) {
				throw new ArchitectureException("No architecture can be generated: one or more requirements were not satisfied.");
			}
			
			BBMetaModel model = new BBMetaModel();
			BBLayer globalLayer = new BBLayer(model);
			globalLayer.setName("backbone");
			globalLayer.setGlobal(true); // accessible to all layers
			model.addLayer(globalLayer); // add as new layer
			BBInterface iRun = new BBInterface();
			iRun.setName("IRun");
			iRun.setRelatedClass(IRun.class);
			globalLayer.addDefinesInterface(iRun);
			// Port type providing the global IRun, used for System's run port.
			BBPortType runType = new BBPortType();
			runType.addProvide(globalLayer.getInterfaceByName("IRun"));
			
			BBLayer dynLayer = new BBLayer(model);
			// Together with the component "System" and its port "run" this forms the entry name
			// "top.System.run" used when the model is run.
			dynLayer.setName("top"); // model name - ie. where to run from
			dynLayer.setGlobal(false); // no need for global access
			model.addLayer(dynLayer);
			
			// add interfaces
			for (String iface : interfaces) {
				// IRun already lives in the global layer; any other name that is not a loadable
				// class raises ClassNotFoundException, which ends as an ArchitectureException.
				if (!iface.equals("IRun")) {
					System.out.println("Architect:Creating interface " + iface);
					BBInterface dynIface = new BBInterface();
					dynIface.setName(iface);
					dynIface.setRelatedClass(Class.forName(iface));
					dynLayer.addDefinesInterface(dynIface);
				}
			}

			// create system
			BBComponent sysComp = new BBComponent();
			sysComp.setName("System");
			BBPort startPort = new BBPort();
			startPort.setName("run");
			startPort.setType(runType);
			sysComp.addPort(startPort);
			dynLayer.addDefinesComponent(sysComp);

			// create component types
			for (Component C : arch) {
				System.out.println("Architect:Creating component " + C.name);
				BBComponent comp = new BBComponent();
				comp.setName(C.name);
				comp.setRelated(true);
				comp.setRelatedClass(Class.forName(C.name));

				for (String provIface : C.prov) {
					System.out.println("Architect:... with provision " + provIface);
					BBPortType portType = new BBPortType();
					// IRun must be taken from the global layer, since the loop above left it out
					// of dynLayer.
					if (provIface.equals("IRun")) {
						portType.addProvide(globalLayer.getInterfaceByName(provIface));
					} else {
						portType.addProvide(dynLayer.getInterfaceByName(provIface));
					}
					BBPort provPort = new BBPort();
					// The "prov_" prefix is relied on when the run connector looks up "prov_IRun".
					provPort.setName("prov_" + provIface);
					provPort.setType(portType);
					comp.addPort(provPort);
				}

				// Indexed loop because the required interface and its port name come from the same
				// position in the parallel lists.
				for (int req = 0; req < C.req.size(); req++) {
					String reqIface = C.req.elementAt(req);
					System.out.println("Architect:... with requirement " + reqIface);
					BBPortType portType = new BBPortType();
					portType.addRequire(dynLayer.getInterfaceByName(reqIface));
					BBPort reqPort = new BBPort();
					reqPort.setName(C.reqPorts.elementAt(req));
					reqPort.setType(portType);
					comp.addPort(reqPort);
				}
				
				dynLayer.addDefinesComponent(comp);
				
				// create instance of each component type in System
				System.out.println("Architect:... and instance_" + C.name);
				BBPart compInst = new BBPart();
				// The "instance_" prefix plus class name is relied on by getPartByName for the run
				// connector.
				compInst.setName("instance_" + C.name);
				compInst.setType(comp);
				sysComp.addPart(compInst);
			}
			
			// add connectors
			for (BBPart part : (List<BBPart>) (List) sysComp.getParts()) {
				for (BBPort port : (List<BBPort>) (List) part.getType().getPorts()) {
					if (port.getType().getRequires().size() == 1) {
						BBInterface iRequired = (BBInterface) port.getType().getRequires().get(0);

						for (BBPart otherPart : (List<BBPart>) (List) sysComp.getParts()) {
							for (BBPort otherPort : (List<BBPort>) (List) otherPart.getType().getPorts()) {
								if ((otherPort.getType().getProvides().size() == 1) &&
									(((BBInterface) otherPort.getType().getProvides().get(0)).getName().equals(iRequired.getName()))) {
									System.out.println("Architect:Creating connector " + part.getName() + "." + port.getName() + " -- " + otherPart.getName() + "." + otherPort.getName());
									BBConnector connector = new BBConnector();
									connector.setName("conn_" + port.getName() + "_" + otherPort.getName());
									sysComp.addConnector(connector);
									
									// end at the requiring port on the current part
									BBConnectorEnd connectorEndA = new BBConnectorEnd();
									connectorEndA.setPart(part);
									connectorEndA.setPort(port);
									connector.addEnd(connectorEndA);
									
									// end at the providing port on the other part
									BBConnectorEnd connectorEndB = new BBConnectorEnd();
									connectorEndB.setPart(otherPart);
									connectorEndB.setPort(otherPort);
									connector.addEnd(connectorEndB);
								}
							}
						}
					}
				}
			}
			
			// connect "run" port to the architect's IRun provision
			System.out.println("Architect:Creating run connector ");
			BBConnector connector = new BBConnector();
			connector.setName("RUNCONN");
			// The second end has a port but no part, so it refers to System's own run port rather
			// than a port on a part.
			BBConnectorEnd connectorEnd1 = new BBConnectorEnd();
			BBPart part = sysComp.getPartByName("instance_koala.remote.KoalaArchitect");
			connectorEnd1.setPart(part);
			connectorEnd1.setPort(part.getType().getPortByName("prov_IRun"));
			connector.addEnd(connectorEnd1);
			BBConnectorEnd connectorEndB = new BBConnectorEnd();
			connectorEndB.setPort(startPort);
			connector.addEnd(connectorEndB);
			sysComp.addConnector(connector);
		
			// Supplies objects keyed by class name; runtime objects are put after the architect,
			// so one of the same class replaces the entry for this.
			Map<String, Object> instances = new HashMap<String, Object>();

			// pass this instance and the current runtime's component instances, keyed by class name
			instances.put("koala.remote.KoalaArchitect", this);
			Vector<Object> existing = getComponentInstances(Backbone.getRuntime());
			for (Object instance : existing) {
				instances.put(instance.getClass().getName(), instance);
			}

			// run architecture
			Backbone.runModel("top.System.run", model, instances);
			mustTerminate = true;
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
			throw new ArchitectureException("Architecture generation failed: " + e.getMessage());			
		}
	}
	
	/**
	 * A part with a related instance contributes that object and its children are not visited; a
	 * part without one contributes whatever its children's subtrees hold.
	 */
	private Vector<Object> getComponentInstances(RuntimePart parent) {
		Vector<Object> found = new Vector<Object>();
		Object instance;
		
		if ((instance = parent.getRelatedInstance()) == null) {
			for (RuntimePart child : (Collection<RuntimePart>) (Collection) parent.getParts()) {
				found.addAll(getComponentInstances(child));
			}
		} else {
			found.add(instance);
		}
		
		return found;
	}
	
	/* (non-Javadoc)
	 * @see koala.remote.RemoteArchitect#startTask(java.io.Serializable[])
	 */
	public void startTask(Serializable[] params) throws RemoteException {
		if (!(task instanceof NullTask)) {
			task.initialise(params);
			// Hands the initialised task to the startTask overload that takes the task itself.
			startTask(task);
		}
	}

	/* (non-Javadoc)
	 * @see com.hopstepjump.backbone.api.IRun#run(java.lang.String[])
	 */
	public void run(String[] args) {
		System.out.println("ARCHITECT RUNNING");
		System.out.println(": " + getCurrentStratum());
        notifyListeners(new ArchitectureCompleteEvent(null));

        // Create and install a security manager
        if (System.getSecurityManager() == null) {
            // Installed only when none is set, so an existing manager is kept.
            System.setSecurityManager(new RMISecurityManager());
        }

        try {
        	if (!boundOnce) {
            	System.out.println("Binding ...");
            	// rebind replaces any object already registered under "control".
            	Naming.rebind("control", this);
            	System.out.println("Bound");
            	boundOnce = true;
        	}

        	// Presence of the property alone triggers the task; its value is not read.
        	if (System.getProperty("runTask") != null) {
        		startTask(task);
        	}
        	
        	// Cleared before waiting so a true left by an earlier runStratum or runArchitecture
        	// call does not end this loop at once.
        	mustTerminate = false;
        	while (!mustTerminate) {
        		Thread.sleep(200);
        	}
        } catch (Throwable e) {
        	e.printStackTrace();
        	System.exit(1);
        }
	}
}
