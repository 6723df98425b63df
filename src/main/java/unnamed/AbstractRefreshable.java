/*
 * Base for refresh managers that exposes a refreshing flag and an auto-refresh flag as boolean
 * properties, both announced through one broadcaster per instance. getInstance creates a
 * ServerRefreshManager on its first call and keeps it in a static field shared by every subclass.
 */
package unnamed;

public abstract class AbstractRefreshable implements RefreshApi{

    protected final Logger logger = Logger.getLogger(getClass());
    
    protected PropertyBroadcaster dispatcher;
    
    protected static RefreshApi instance;
    
    public static RefreshApi getInstance() {
        if (instance == null)
            instance = new ServerRefreshManager();
        return instance;
    }
    
    protected Callback<Boolean> refreshing;
    protected Callback<Boolean> autoRefresh;
    
    /**
     * Property names carry the runtime class's string form, for example "class
     * unnamed.X_refreshing". Refreshing starts false and auto-refresh starts true, so canRefresh
     * returns true until autoRefresh changes.
     */
    public AbstractRefreshable() {
        dispatcher = new PropertyBroadcaster(this);        
        refreshing = new Property<Boolean>(this.getClass() + "_refreshing", Boolean.valueOf(false), dispatcher);
        autoRefresh = new Property<Boolean>(this.getClass() + "_autoRefresh", Boolean.valueOf(true), dispatcher);
    }

    protected PropertyBroadcaster getDispatcher() {
        return dispatcher;
    }

    

    @Override
    public BoundProperty<Boolean> observeRefresh() {
        return refreshing;
    }

    @Override
    public boolean isRefreshing() {
        return this.refreshing.getValue().booleanValue();
    }

    @Override
    public boolean canRefresh() {
        return this.autoRefresh.getValue().booleanValue();
    }

}
