/*
 * Runs one daemon thread per lookup service that registers an optional service item and, when a
 * template is given, three event notifications (match appeared, match changed, match vanished),
 * then keeps every lease it got renewed. The constructor enters itself in the registrator map and
 * starts the thread; run gets the locator, runInner registers and starts a Finder, runLeasing
 * collects the leases and runRenewal waits and renews in a loop. When the thread ends on its own,
 * its finally block removes the map entry, shuts down the event engine and discards the registrar.
 * When stopped through _Registrator, the caller does that teardown, and an interrupt that reaches
 * the renewal wait cancels the leases first.
 */
package ixleNia.genControl.client.util.jini;

import java.rmi.RemoteException;

import net.jini.core.discovery.LookupLocator;
import net.jini.core.event.EventRegistration;
import net.jini.core.lease.Lease;
import net.jini.core.lease.LeaseDeniedException;
import net.jini.core.lease.UnknownLeaseException;
import net.jini.core.lookup.ServiceID;
import net.jini.core.lookup.ServiceItem;
import net.jini.core.lookup.ServiceRegistrar;
import net.jini.core.lookup.ServiceRegistration;
import net.jini.core.lookup.ServiceTemplate;
import net.jini.discovery.LookupDiscovery;

class Registrator extends Thread implements FinderDispatcher {
	
	private final ThreadGroup threadGroup;
	private final int priority;
	private final Log log;
	private final RegistratorMap registratorMap;
	private final ServiceItem serviceItem;
	private final ServiceTemplate serviceTemplate;
	private final ServiceRegistrar serviceRegistrar;
	private final OccupantManager occupantManager;
	private final RegistratorDispatcher registratorDispatcher;
	private final LookupDiscovery lookupDiscovery;
	private final RemoteEventListenerEngine remoteEventListenerEngine;
	
	/**
	 * Only numbers the thread names; it is incremented once per constructed registrator.
	 */
	private static int counter = 0;
	
	private boolean	finished = false;
	
	/**
	 * Two minutes (120000 ms), asked for on the service registration, each event registration and
	 * each renewal; absent leases also count as having this much time left, so they never shorten
	 * the wait.
	 */
	private static final int leaseMilliseconds = 1000*60*2;

	Registrator(
		ThreadGroup threadGroup,
		int priority,
		Log log,
		RegistratorMap registratorMap,
		ServiceItem serviceItem,
		ServiceTemplate serviceTemplate,
		ServiceRegistrar serviceRegistrar,
		OccupantManager occupantManager,
		RegistratorDispatcher registratorDispatcher,
		LookupDiscovery lookupDiscovery,
		DeletionListener deletionListener)

		throws RemoteException {

		// The thread name is built from the counter and the registrar's service ID before any
		// field is set.
		super(threadGroup, "Jini registrator (" + ++counter + ") " + serviceRegistrar.getServiceID());

		setPriority(priority);
		setDaemon(true);

		this.threadGroup = threadGroup;
		this.priority = priority;
		this.log = log;
		this.registratorMap = registratorMap;
		this.serviceItem = serviceItem;
		this.serviceTemplate = serviceTemplate;
		this.serviceRegistrar = serviceRegistrar;
		this.occupantManager = occupantManager;
		this.registratorDispatcher = registratorDispatcher;
		this.lookupDiscovery = lookupDiscovery;
		
		// The event engine exists only when there is a template; each later use is guarded by the
		// same serviceTemplate != null test.
		if(this.serviceTemplate != null) {
			remoteEventListenerEngine = new RemoteEventListenerEngine(
				this.log,
				this,
				this.serviceRegistrar.getServiceID(),
				deletionListener);
		} else
			remoteEventListenerEngine = null;
		
		// The entry is made before start, so discard and _RegistratorMap can reach this
		// registrator, and the remove in run's finally finds its own entry.
		this.registratorMap.put(this.serviceRegistrar, this);
		
		start();
	}

	/**
	 * Called from RegistratorMap on discard or shutdown; stops the thread, waits for it to end,
	 * then shuts down the event engine.
	 */
	void _Registrator() {
		out("finish");
		// Setting finished before the interrupt tells run()'s finally block not to remove itself
		// from the map or discard the registrar, since the caller is doing the teardown.
		finished = true;
		interrupt();
		boolean interrupted = false;
		// Blocks until the leases are cancelled, even when interrupted; the interrupt is restored
		// afterwards. Must not be called from this thread itself, or join never returns.
		for(;;) {
			try {
				join();
				break;
			} catch (InterruptedException e) {
				interrupted = true;
			}
		}
		if(interrupted)
			Thread.currentThread().interrupt();
		// The engine is shut down only after join, so no renewal or notification registration on
		// this thread is still using it.
		if(serviceTemplate != null)
			remoteEventListenerEngine._RemoteEventListenerEngine();
	}
	
	/**
	 * Starts a new Finder thread with the same settings, passing this registrator as its
	 * dispatcher; runInner calls it once the event registrations exist.
	 */
	public void spanFinder() {
		new Finder(
			threadGroup,
			priority,
			log,
			serviceRegistrar,
			serviceTemplate,
			occupantManager,
			this).start();
	}

	public void run() {

		out("begin");
		
		try {

			LookupLocator lookupLocator;
			try {
				// If the locator can't be fetched, the thread ends before registering anything;
				// the finally block still cleans up.
				lookupLocator = serviceRegistrar.getLocator();
			} catch (RemoteException e) {
				out("Error getting Lookup locator: " + e);
				return;
			}
			
			out(lookupLocator);
			
			runInner();
			
		} catch(ThreadDeath td) {
			
			// ThreadDeath is logged and not rethrown, so the thread finishes normally after the
			// cleanup below.
			log.out(td);
			
		} finally {
			// Only when the thread ended by itself (failed lookup, registration or renewal) does
			// it remove its own map entry, close the engine and hand the registrar back to
			// discovery with discard.
			if(!finished) {
				registratorMap.remove(serviceRegistrar, this);
				if(serviceTemplate != null)
					remoteEventListenerEngine._RemoteEventListenerEngine();
				lookupDiscovery.discard(serviceRegistrar);
			}
		}
		
		out("ended");
	}
	
	private void runInner() {
		
		out("Registering Services - begin");
		
		/* Register
		 */
		ServiceRegistration serviceRegistration;
		EventRegistration eventRegistrationNew, eventRegistrationChanged, eventRegistrationDeleted;
		try {

			// The service item is optional; with a null item only the event notifications are
			// registered.
			if(serviceItem != null) {

				serviceRegistration =
					serviceRegistrar.register(
						serviceItem,
						leaseMilliseconds);

				ServiceID serviceID = serviceRegistration.getServiceID();

				out(serviceID);
				
				/* Pass the newly acquired service ID to the dispatcher,
				 * which may reject it; a new registrator is started then.
				 */
				if(!registratorDispatcher.setServiceID(serviceID)) {
					out("The service ID is not usable.");
					try {
						// The lease of the rejected registration is cancelled; failures here are
						// only logged.
						serviceRegistration.getLease().cancel();
					} catch (UnknownLeaseException e) {
						out(e);
					} catch (RemoteException e) {
						out(e);
					}
					out("Starting new registrator.");
					// After this return, run's finally calls remove with this instance. If the
					// replacement has already put itself in the map for the same registrar, the
					// identity check in remove keeps the replacement's entry.
					registratorDispatcher.spanRegistrator(serviceRegistrar);
					return;
				}

			} else
				serviceRegistration = null;

			// All three notifications use the same template and listener and differ only in the
			// transition and the engine constant passed with each.
			if(serviceTemplate != null) {
				eventRegistrationNew =
					serviceRegistrar.notify(
						serviceTemplate,
						ServiceRegistrar.TRANSITION_NOMATCH_MATCH,
						remoteEventListenerEngine,
						RemoteEventListenerEngine.NEW,
						leaseMilliseconds);

				eventRegistrationChanged =
					serviceRegistrar.notify(
						serviceTemplate,
						ServiceRegistrar.TRANSITION_MATCH_MATCH,
						remoteEventListenerEngine,
						RemoteEventListenerEngine.CHANGED,
						leaseMilliseconds);

				eventRegistrationDeleted =
					serviceRegistrar.notify(
						serviceTemplate,
						ServiceRegistrar.TRANSITION_MATCH_NOMATCH,
						remoteEventListenerEngine,
						RemoteEventListenerEngine.DELETED,
						leaseMilliseconds);

			} else {
				eventRegistrationNew = null;
				eventRegistrationChanged = null;
				eventRegistrationDeleted = null;
			}

		} catch (RemoteException e) {
			// A remote failure in any registration ends the thread through run's cleanup.
			out("Error registering: " + e);
			return;
		}
		
		/* Registration obtained
		 */
		out("Registering Services - end");

		// A finder is started only when event registrations were made.
		if(serviceTemplate != null)
			spanFinder();
		
		/* Manage leases
		 */
		runLeasing(
			serviceRegistration,
			eventRegistrationNew,
			eventRegistrationChanged,
			eventRegistrationDeleted);
	}

	private void runLeasing(
		ServiceRegistration serviceRegistration,
		EventRegistration eventRegistrationNew,
		EventRegistration eventRegistrationChanged,
		EventRegistration eventRegistrationDeleted) {
		
		Lease lease;
		Lease leaseNew;
		Lease leaseChanged;
		Lease leaseDeleted;

		if(serviceRegistration != null) {
			lease = serviceRegistration.getLease();
			out("Lease " + lease + " received");
		} else
			lease = null;

		if(eventRegistrationNew != null) {
			leaseNew = eventRegistrationNew.getLease();
			out("Lease " + leaseNew + " received");
		} else
			leaseNew = null;

		if(eventRegistrationChanged != null) {
			leaseChanged = eventRegistrationChanged.getLease();
			out("Lease " + leaseChanged + " received");
		} else
			leaseChanged = null;

		if(eventRegistrationDeleted != null) {
			leaseDeleted = eventRegistrationDeleted.getLease();
			out("Lease " + leaseDeleted + " received");
		} else
			leaseDeleted = null;

		try {
			
			// Leases are cancelled only on interrupt; if a renewal fails, runRenewal returns
			// normally and no cancel is attempted.
			runRenewal(lease, leaseNew, leaseChanged, leaseDeleted);
			
		} catch(InterruptedException e) {
			
			out("Interruption: Cancel leases");

			if(lease != null)
				cancel(lease);
			if(leaseNew != null)
				cancel(leaseNew);
			if(leaseChanged != null)
				cancel(leaseChanged);
			if(leaseDeleted != null)
				cancel(leaseDeleted);
			
			out("Interruption: Leases cancelled");
		}
	}
	
	private void runRenewal(Lease lease, Lease leaseNew, Lease leaseChanged, Lease leaseDeleted) throws InterruptedException {
	
		while(true) {

			long expiresIn;
			long expiresInNew;
			long expiresInChanged;
			long expiresInDeleted;
			
			if(lease != null) {
				// Remaining time can be zero or negative if the lease has already expired.
				expiresIn = lease.getExpiration()-System.currentTimeMillis();
				out("Lease " + lease + " expires in " + expiresIn + " milliseconds");
			} else
				expiresIn = leaseMilliseconds;

			if(leaseNew != null) {
				expiresInNew = leaseNew.getExpiration()-System.currentTimeMillis();
				out("Lease " + leaseNew + " expires in " + expiresInNew + " milliseconds");
			} else
				expiresInNew = leaseMilliseconds;

			if(leaseChanged != null) {
				expiresInChanged = leaseChanged.getExpiration()-System.currentTimeMillis();
				out("Lease " + leaseChanged + " expires in " + expiresInChanged + " milliseconds");
			} else
				expiresInChanged = leaseMilliseconds;

			if(leaseDeleted != null) {
				expiresInDeleted = leaseDeleted.getExpiration()-System.currentTimeMillis();
				out("Lease " + leaseDeleted + " expires in " + expiresInDeleted + " milliseconds");
			} else
				expiresInDeleted = leaseMilliseconds;

			// Each lease is renewed after two thirds of its remaining time, e.g. 120000 ms left
			// gives 80000 ms, and 90000 ms left gives 60000 ms.
			int renewIn =        (int)(expiresIn*2/3);
			int renewInNew =     (int)(expiresInNew*2/3);
			int renewInChanged = (int)(expiresInChanged*2/3);
			int renewInDeleted = (int)(expiresInDeleted*2/3);

			// The smallest delay wins, so the lease closest to expiry sets the wait for all of
			// them.
			int renewInMin = renewIn;
			if(renewInNew < renewInMin)
				renewInMin = renewInNew;
			if(renewInChanged < renewInMin)
				renewInMin = renewInChanged;
			if(renewInDeleted < renewInMin)
				renewInMin = renewInDeleted;

			// A lease that has (nearly) run out is renewed at once: wait(0) would wait forever, and
			// a negative time throws.
			if(renewInMin < 1)
				renewInMin = 1;

			out("Leases will be renewed in " + renewInMin + " milliseconds");

			// An interrupt during this wait throws InterruptedException, which runLeasing turns
			// into cancelling every lease.
			synchronized(this) {
				out("wait "+renewInMin);
				wait(renewInMin);
			}

			// Every lease is renewed each round, even those with time left. The first failure
			// skips the rest and ends the loop, and with it the thread.
			if(lease != null && !renew(lease)) break;
			if(leaseNew != null && !renew(leaseNew)) break;
			if(leaseChanged != null && !renew(leaseChanged)) break;
			if(leaseDeleted != null && !renew(leaseDeleted)) break;
		}
	}
	
	/**
	 * Asks for another leaseMilliseconds; any failure is logged and reported as false.
	 */
	private boolean renew(Lease lease) {
		try {
			lease.renew(leaseMilliseconds);
			out("Lease " + lease + " renewed");
		} catch (UnknownLeaseException e) {
			out("Lease " + lease + " expired");
			return false;
		} catch (RemoteException e) {
			out(e);
			return false;
		} catch (LeaseDeniedException e) {
			out(e);
			return false;
		}
		return true;
	}
	
	/**
	 * Failures are only logged, so runLeasing goes on to cancel the remaining leases.
	 */
	private void cancel(Lease lease) {
		try {
			lease.cancel();
			out("Lease " + lease + " cancelled");
		} catch (RemoteException e) {
			out(e);
		} catch (UnknownLeaseException e) {
			out(e);
		}
	}
	
	private void out(Object o) {
		log.out(o);
	}
}
