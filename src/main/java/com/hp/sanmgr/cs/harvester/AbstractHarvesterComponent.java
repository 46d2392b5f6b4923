package com.hp.sanmgr.cs.harvester;

import com.hp.jcore.framework.ComponentInfo;
import com.hp.jcore.framework.ComponentMgr;
import com.hp.jcore.framework.ServerComponent;
import com.hp.jcore.framework.ServerFramework;
import com.hp.sanmgr.cs.harvester.services.ConnectionService;
import com.hp.sanmgr.cs.harvester.services.EventService;
import com.hp.sanmgr.cs.harvester.services.EventServiceBridge;
import com.hp.sanmgr.cs.harvester.services.LoggingService;
import com.hp.sanmgr.cs.harvester.services.LoggingServiceBridge;
import com.hp.sanmgr.cs.harvester.services.QueuingService;
import com.hp.sanmgr.cs.harvester.services.SimpleConnectionService;

import java.rmi.Remote;
import java.rmi.RemoteException;
import java.util.Map;

/**
 * @see com.hp.jcore.framework.ServerComponent
 * The base class for Harvester components in the server. It creates the
 * services, the <code>Director</code>s, the <code>Harvester</code> and its
 * remote management interface on a separate initialization thread.
 */
public abstract class AbstractHarvesterComponent extends ServerComponent
{

	/**
	 * Constant defining a String to obtain the unique id for a server from the
	 * implicit <code>ServiceDescriptor</code> instance.
	 */
	private static final String UNIQUE_ID = "UniqueID";

	/**
	 * The JCore component info.
	 */
	private ComponentInfo jcoreComponentInfo;
	/**
	 * The JCore component manager.
	 */
	private ComponentMgr jcoreComponentManager;
	/**
	 * The <code>ConnectionService</code> for the server component manager.
	 */
	private ConnectionService connectionService;
	/**
	 * The <code>EventService</code> for the server component manager.
	 */
	private EventService eventService;
	/**
	 * The <code>LoggingService</code> for the server component manager.
	 */
	private LoggingService loggingService;
	/**
	 * The <code>QueuingService</code> for the server component manager.
	 */
	private QueuingService queuingService;
	/**
	 * The <code>Harvester</code> for the server component manager.
	 */
	private volatile Harvester harvester;
	/**
	 * The remote management interface of the <code>Harvester</code>.
	 */
	private volatile HarvesterManagementIF harvesterManagement;
	/**
	 * The <code>Director</code>s for indexing by the <code>Harvester</code> for
	 * the server component manager.
	 */
	private Map directors;

	private String componentName;
	private String logCategory;
	private String logName;
	private String logProperties;
	private String jcoreEventCategory;
	private long jcoreEventId;

	/**
	 * Constructor for creating this component with essential elements to
	 * establish proper operation.
	 * 
	 * @param aComponentName
	 *            the name of this component.
	 * @param loggerCategory
	 *            the log category for this component.
	 * @param loggerName
	 *            the log name for this component.
	 * @param loggerProperties
	 *            the log properties for this component.
	 * @param eventCategory
	 *            the event category for this component.
	 * @param eventId
	 *            the event id for this component.
	 */
	protected AbstractHarvesterComponent(String aComponentName,
			String loggerCategory, String loggerName, String loggerProperties,
			String eventCategory, long eventId)
	{

		this.componentName = aComponentName;
		this.logCategory = loggerCategory;
		this.logName = loggerName;
		this.logProperties = loggerProperties;
		this.jcoreEventCategory = eventCategory;
		this.jcoreEventId = eventId;
	}

	/**
	 * The creator for the <code>ConnectionService</code> within this component.
	 * 
	 * @param componentMgr
	 *            the JCore component manager.
	 * @return the <code>ConnectionService</code> instance.
	 */
	protected ConnectionService createConnectionService(ComponentMgr componentMgr)
	{

		return new SimpleConnectionService(componentMgr);
	}

	/**
	 * The creator for the <code>Director</code>s within this component.
	 * 
	 * @return a <code>Map</code> of <code>Director</code> instances
	 */
	protected abstract Map createDirectors();

	/**
	 * The creator for the <code>EventService</code> within this component.
	 * 
	 * @param componentMgr
	 *            the JCore component manager.
	 * @param category
	 *            the event category.
	 * @param eventId
	 *            the event id.
	 * @return the <code>EventService</code> instance
	 */
	protected EventService createEventService(ComponentMgr componentMgr,
			String category, long eventId)
	{

		return new EventServiceBridge(componentMgr, category, eventId);
	}

	/**
	 * The creator for the <code>Harvester</code> within this component.
	 * 
	 * @param harvesterDirectors
	 *            the <code>Director</code>s within.
	 * @return the <code>Harvester</code> instance.
	 */
	protected Harvester createHarvester(Map harvesterDirectors)
	{

		return new Harvester(getQueuingService(), getLoggingService(),
				getEventService(), harvesterDirectors);
	}

	/**
	 * Override point for the remote management object. The default constructor exports a
	 * HarvesterManagement, so this can fail with RemoteException and abort initialization.
	 */
	protected HarvesterManagementIF createHarvesterManagementIF(
			Harvester aHarvester) throws RemoteException
	{

		return new HarvesterManagement(aHarvester);
	}

	/**
	 * The creator for the <code>LoggingService</code> within this component.
	 * 
	 * @param componentMgr
	 *            the JCore component manager.
	 * @param category
	 *            the log category.
	 * @param name
	 *            the log name.
	 * @param properties
	 *            the log properties.
	 * @return the <code>LoggingService</code> instance
	 */
	protected LoggingService createLoggingService(ComponentMgr componentMgr,
			String category, String name, String properties)
	{

		return new LoggingServiceBridge(componentMgr, category, name, properties);
	}

	/**
	 * The creator for the <code>QueuingService</code> within this component.
	 * 
	 * @param componentMgr
	 *            the JCore component manager.
	 * @return the <code>QueuingService</code> instance
	 */
	protected abstract QueuingService createQueuingService(
			ComponentMgr componentMgr);

	/**
	 * Returns null until the initialization thread has run initializeHarvester, and stays null if
	 * initialization failed. The field is volatile so that callers on other threads see the value
	 * once it is set.
	 */
	public Object getInterface()
	{

		return harvesterManagement;
	}

	public String getName()
	{

		return componentName;
	}

	/**
	 * Same object as getInterface(), typed as Remote. It is null under the same conditions.
	 */
	public Remote getServerInterface()
	{

		return harvesterManagement;
	}

	protected ComponentMgr getComponentManager()
	{

		return jcoreComponentManager;
	}

	protected ComponentInfo getComponentInfo()
	{

		return jcoreComponentInfo;
	}

	protected Map getDirectors()
	{

		return directors;
	}

	protected ConnectionService getConnectionService()
	{

		return connectionService;
	}

	protected EventService getEventService()
	{

		return eventService;
	}

	protected Harvester getHarvester()
	{

		return harvester;
	}

	protected HarvesterManagementIF getHarvesterManagement()
	{

		return harvesterManagement;
	}

	protected LoggingService getLoggingService()
	{

		return loggingService;
	}

	protected QueuingService getQueuingService()
	{

		return queuingService;
	}

	/**
	 * Only usable after the initialization thread has stored the component manager. Before that,
	 * getComponentManager() returns null and this call throws.
	 */
	protected String getServerUniqueId()
	{

		ServerFramework framework = (ServerFramework) getComponentManager()
				.getFramework();

		return framework.getServiceDescriptor().getStringValue(UNIQUE_ID);
	}

	/**
	 * Returns before initialization is done. Services, directors and the harvester are built on
	 * HarvesterInitialization, so callers must allow for null services and a null harvester for a
	 * while.
	 */
	public void initialize(ComponentInfo componentInfo, ComponentMgr componentMgr)
	{

		super.initialize(componentInfo, componentMgr);

		(new HarvesterInitialization(this, componentInfo, componentMgr)).start();
	}

	/**
	 * Order matters: the logging service is created after the connection and event services, and
	 * the closing log call needs it. An overriding createLoggingService must not return null.
	 */
	protected void initializeServices(ComponentMgr componentMgr)
	{
		connectionService = createConnectionService(componentMgr);
		eventService = createEventService(componentMgr, jcoreEventCategory,
				jcoreEventId);
		loggingService = createLoggingService(componentMgr, logCategory,
				logName, logProperties);
		queuingService = createQueuingService(componentMgr);

		loggingService.log(5, getName()
				+ " has initialized services.");
	}

	/**
	 * Directors must exist before the Harvester, which copies the map and attaches itself to each
	 * one. The Harvester starts its queue thread in its constructor, but drops messages until
	 * enable(true).
	 */
	protected void initializeHarvester() throws RemoteException
	{
		directors = createDirectors();
		harvester = createHarvester(directors);
		harvesterManagement = createHarvesterManagementIF(harvester);
	}

	/**
	 * Hook run on the initialization thread before any service exists. Getters for services still
	 * return null here.
	 */
	protected void initPreServices()
	{
	}

	/**
	 * Hook run after the services exist but before the directors and the harvester are created.
	 */
	protected void initPostServices()
	{
	}

	/**
	 * Hook run after the harvester exists but before it is enabled. Messages arriving now are
	 * discarded by Harvester.handle.
	 */
	protected void initPreEnable()
	{
	}

	/**
	 * Hook run after the harvester and all directors are enabled.
	 */
	protected void initPostEnable()
	{
	}

	/**
	 * The harvester is null if initialization has not reached initializeHarvester or failed before
	 * it, hence the check.
	 */
	public void shutdown()
	{

		if (harvester != null)
			harvester.shutdown();

		super.shutdown();
	}

	/**
	 * Initializes an <code>AbstractHarvesterComponent</code> within a separate
	 * <code>Thread</code>. That is this class will do much of the work in
	 * initializing a <code>AbstractHarvesterComponent</code> instance.
	 * 
	 * @see com.hp.jcore.framework.ServerComponent
	 */
	protected static class HarvesterInitialization extends Thread
	{
		ComponentInfo componentInfo;
		ComponentMgr componentMgr;
		private final AbstractHarvesterComponent component;

		public HarvesterInitialization(
				final AbstractHarvesterComponent component,
				ComponentInfo aComponentInfo, ComponentMgr aComponentMgr)
		{

			super("Harvester initialization thread");
			this.component = component;
			this.componentInfo = aComponentInfo;
			this.componentMgr = aComponentMgr;
		}

		public void run()
		{

			try
			{
				// Without both references no service can be built. The RuntimeException goes to
				// the catch below, which prints the trace because the logging service does not
				// exist yet.
				if (componentInfo == null || componentMgr == null)
				{
					System.err
							.println("Harvester component failed to obtain reference to JCore services. "
									+ "Harvester initialization has failed.");

					throw new RuntimeException("Harvester not initialized.");
				}

				component.jcoreComponentInfo = componentInfo;
				component.jcoreComponentManager = componentMgr;

				component.initPreServices();
				component.initializeServices(componentMgr);
				component.initPostServices();
				component.initializeHarvester();

				component.initPreEnable();
				// Enabling is the last step before the post-enable hook. Until this point every
				// message sent to the harvester is dropped.
				component.harvester.enable(true);
				component.initPostEnable();

				component.loggingService.log(4, component.getName()
						+ " has successfully" + "completed initalization.");

			}

			catch (Throwable exception)
			{
				// loggingService is null if the failure happened before or inside
				// initializeServices. In that case the only trace goes to standard error.
				if (component.loggingService != null)
				{
					component.loggingService.log(3, component.getName()
							+ " could not" + " be successfully initialized.");
					component.loggingService.log(4,
							"Associated exception: ", exception);
				}
				else
					exception.printStackTrace();

				// Pass the destruction
				if (exception instanceof ThreadDeath)
					throw (ThreadDeath) exception;
				// Only ThreadDeath and VirtualMachineError end the thread abnormally. Other
				// failures are logged and swallowed, leaving the component registered but possibly
				// without a harvester.
				if (exception instanceof VirtualMachineError)
					throw (VirtualMachineError) exception;
			}
		}
	}
}
