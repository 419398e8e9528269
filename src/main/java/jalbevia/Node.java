/*
 * Models one simulated node as an id, a set of neighbor ids and services stored by name. Sending,
 * dropping, scheduling and in-queue access are all handed to the runtime returned by
 * WorkloadDriver.getRuntime(), so that runtime must exist before these calls. A link failure
 * reported to the node is passed to each of its services.
 */
package jalbevia;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Queue;

import jalbevia.events.Event;
import jalbevia.events.TimedEvent;
import jalbevia.services.Service;
import jalbevia.workload.WorkloadDriver;

public class Node {

	public final NodeId id;
	protected HashSet<NodeId> neighbors;
	protected HashMap<String, Service> services;

	public Node(NodeId nodeId) {
		this.id = nodeId;
		neighbors = new HashSet<NodeId>();
		services = new HashMap<String, Service>();
	}

	public Service getService(String serviceName) {
		return services.get(serviceName);
	}

	public Collection<Service> getAllServices() {
		return services.values();
	}

	public void setService(String serviceName, Service serviceInstance) {
		// Storing under a name already in use replaces the earlier service.
		services.put(serviceName, serviceInstance);
	}

	public void setNeighbors(Collection<NodeId> neighbors) {
		// Adds to the existing set rather than replacing it, and repeated ids collapse into one.
		this.neighbors.addAll(neighbors);
	}
	
	public void removeNeighbor(NodeId neighbor) {
		this.neighbors.remove(neighbor);
	}
	
	public boolean hasNeighbor(NodeId neighbor) {
		return this.neighbors.contains(neighbor);
	}

	public void notifyOfLinkFailure(NodeId otherEndPoint) {
		for (Service s : services.values()) {
			s.handleLinkFailure(otherEndPoint);
		}
	}
	
	
	public Queue<Event> getInQueue() {
		return WorkloadDriver.getRuntime().getInQueue(id);
	}
	
	public void scheduleEvent(TimedEvent e) {
		WorkloadDriver.getRuntime().scheduleEvent(e);
	}

	public void unicast(Event e, NodeId destination) {
		// Overwrites the sender with this node's id before handing off, whatever id the event was
		// built with.
		e.setSender(id);
		WorkloadDriver.getRuntime().unicast(e, this, destination);
	}

	public void multicast(Event e, Collection<NodeId> destinations) {
		e.setSender(id);
		WorkloadDriver.getRuntime().multicast(e, this, destinations);
	}

	public void drop(Event e) {
		WorkloadDriver.getRuntime().drop(e, this);
	}
}
