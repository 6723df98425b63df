/*
 * Builds and looks up a tree of widgets for pages served by an embedded web server. The
 * constructor starts the server, waits until it reports a port, loads the i18n bundle, builds the
 * default layout and registers the manager in a static map under that port. createWidget maps a
 * type string to a widget class and passes it to addWidget, which sets its handler, action and
 * optionally translated text, attaches it to its parent container, applies extra properties and
 * records a weak reference in the registry. Lookups by name walk those references and prune
 * cleared or destroyed entries, and each setter resolves a widget before setting one property on
 * it.
 */
package unnamed;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Locale;
import java.util.ResourceBundle;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

@SuppressWarnings({"unchecked", "rawtypes"})
public abstract class HtmlUIManager {

    // Managers keyed by the port their server reported; filled at the end of the constructor and
    // read by getInstance, and a second manager on the same port replaces the first entry.
    protected static HashMap<Integer, HtmlUIManager> instances = new HashMap<Integer, HtmlUIManager>();
    // Set by setLanguage; addWidget and setString read it to translate values that start with
    // "i18n.".
    protected ResourceBundle bundle;
    protected final Logger log = Logger.getLogger(getClass());
    // Holds the listeners from addEventListener and is also passed to the registry's widget list,
    // so both use this one broadcaster.
    protected final PropertyBroadcaster eventBus = new PropertyBroadcaster(getClass().getName());
    protected final WidgetRegistry widgetStore;

    protected final HttpServer2 webServer;
    protected ExecutorService executor;

    protected HtmlUIManager() {
        // Uses port 9000 when none is given.
        this(9000);
    }

    protected HtmlUIManager(int port) {
        // Debug output is switched off first, and the server is created with the same flag, so the
        // logging branches below stay silent unless debugOn is turned on later.
        log.debugOn=false;
        // The registry must exist before createDefaultLayout, which records widgets in it.
        widgetStore = new WidgetRegistry(this);
        executor = Executors.newCachedThreadPool();
        webServer = HttpServer2.create(port, log.debugOn);
        // A port of -1 means the server is not ready yet.
        int serverStatus = webServer.getPort();
        long starttime = System.currentTimeMillis();
        // wait until the web server reports a port
        while( serverStatus == -1 ){
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
            }
            serverStatus = webServer.getPort();
            long waittime = System.currentTimeMillis();
            if( waittime - starttime > 10000 ){
                log.fatal("AHtmlUIManager: Webserver could not be started");
                System.exit(-1);
            }
        }
        webServer.setDocumentRoot("/de/velmevel/is/ui/gui/html/htdocs");
        webServer.setIndexPage("index.html");
        // A null argument loads the "i18n" bundle for the default locale, so bundle is set before
        // any widget text is handled.
        setLanguage((String)null);
        createDefaultLayout();
        // Registration comes after the layout is built, under the port the server actually
        // reports.
        instances.put(webServer.getPort(), this);
    }

    public static HtmlUIManager getInstance(int port) {
        // Returns null when no manager has registered that port.
        return instances.get(port);
    }

    protected void createDefaultLayout() {
        // "rootPanel" is the one name allowed without a parent. The layout is rootPanel holding
        // "menue", which holds the menu "debug" titled "Debug", and the panel "main"; widgetRefs
        // holds only weak references, so each default widget is also added to pendingRemovals.
        final PanelWidget rootPanel = (PanelWidget) createWidget("panel", null, "rootPanel", null, null, null);
        widgetStore.pendingRemovals.add(rootPanel);

        final MenuWidget menuePanel = (MenuWidget) createWidget("menu", null, "menue", rootPanel, null, null);
        widgetStore.pendingRemovals.add(menuePanel);
        final MenuWidget debugPanel = (MenuWidget) createWidget("menu", "Debug", "debug", menuePanel, null, null);
        widgetStore.pendingRemovals.add(debugPanel);

        final PanelWidget mainPanel = (PanelWidget) createWidget("panel", null, "main", rootPanel, null, null);
        widgetStore.pendingRemovals.add(mainPanel);
    }

    // Runs checker over each live registered widget in list order until it sets the Box to true.
    // The result is what the checker returned for the last widget it saw: the one that stopped the
    // walk, or the last live one when none did, and null when no live widget exists.
    public <T> T findWidgetProperty(Checker<Widget, T> checker) {
        Box<Boolean> result = new Box<Boolean>(false);
        ExtendedList Properties2Delete = new ExtendedList();
        T ret=null;
        for(WeakReference<Widget> widgetRef: widgetStore.widgetRefs) {
            // Entries whose widget was garbage-collected or destroyed are skipped and collected
            // for removal.
            if( widgetRef.get()==null ) {
                Properties2Delete.add(widgetRef);
                continue;
            }
            Widget widget = widgetRef.get();
            if( widget.isDestroyed() ) {
                Properties2Delete.add(widgetRef);
                continue;
            }
            ret = checker.check(result,widget);
            if( result.value ) {
                break;
            }
        }
        // Removal waits until the loop has ended, so the list is not changed while it is being
        // iterated.
        if( Properties2Delete.size() > 0 ){
            if( log.debugOn ){
                log.debug("getGuiStateProperties("+widgetStore.widgetRefs.size()+"): prperties2Delete.size: "+Properties2Delete.size());
            }
            widgetStore.widgetRefs.removeAll(Properties2Delete);
        }
        return ret;
    }

    // Null selects the "i18n" bundle for the default locale; otherwise the string is split on "_",
    // so "de_DE" gives language "de" and country "DE", and any third part is ignored.
    public void setLanguage(String languageCountry) {
        if( log.debugOn ){
            log.debugWithArgs("setLanguage", "languageCountry", languageCountry);
        }
        if( languageCountry == null ){
            bundle = ResourceBundle.getBundle("i18n");
        } else {
            // A string without "_", such as "de", has no second element, and the resulting
            // IndexOutOfBoundsException is turned into IllegalArgumentException.
            try{
                bundle = ResourceBundle.getBundle("i18n", new Locale(languageCountry.split("_")[0], languageCountry.split("_")[1]));
            } catch(IndexOutOfBoundsException e){
                throw new IllegalArgumentException("locale String must have followning format: language_country e.g. de_DE, en_UK");
            }
        }
    }

    public Object createWidget(String type, String text, String name, Object parent, String actionHandlerStr, ActionHandler actionHandler) {
        // Same as the seven-argument form with no extra properties.
        return createWidget(type, text, name, parent, actionHandlerStr, actionHandler, null);
    }

    protected void addWidget(Widget widget, String text, Object parent, String actionHandlerStr, ActionHandler actionHandler, HashMap<String, Object> properties) {
        if( log.debugOn ){
            log.debugWithArgs("addWidget", "type", widget.getType(),
                    "text", text, "name", widget.getName(),
                    "parentObjectName", parent, "actionHandlerStr", actionHandlerStr, "actionHandler",
                    actionHandler);
        }
        // Only the widget named "rootPanel" may come without a parent.
        if( parent==null && !"rootPanel".equals(widget.getName())) {
            throw new IllegalArgumentException("parent missing for type: " + widget.getType());
        }

        if( widget == null ){
            return;
        }

        // Handler and action string are stored as given, null included.
        widget.setActionHandler(actionHandler);
        widget.setAction(actionHandlerStr);

        // Text reaches only TextWidget types; "i18n.title" is replaced by the bundle entry
        // "title", and any other text is used verbatim.
        if( text!= null && widget instanceof TextWidget ) {
            ((TextWidget)widget).setText(text.startsWith("i18n.")?bundle.getString(text.substring("i18n.".length())):text);
        }

        // parent may be a widget or a name; getWidget throws if it is not found, and the found
        // widget must be a container, whose addChild sets the parent, copies the gap and
        // subscribes to the child.
        if( parent != null ){
            ((ContainerWidget)getWidget(parent)).addChild(widget);
        }

        // "gap" is read as an int from its string form, so 5 and "5" both give 5 while "x" throws
        // NumberFormatException; "border" is true only for "true" in any letter case; other
        // strings go through setString and its translation; every other value is set directly.
        if( properties != null ){
            for(String key: properties.keySet() ){
                Object valueObj = properties.get(key);
                if( key.equals("gap") ){
                    int value = Integer.parseInt(""+valueObj);
                    setInteger(widget, "gap", value);
                } else if( key.equals("border")){
                    boolean value = Boolean.parseBoolean(""+valueObj);
                    setBoolean(widget, "border", value);
                } else if( valueObj instanceof String ){
                    String value=(String)valueObj;
                    setString(widget, key, value);
                } else {
                    widget.setProperty(key,valueObj);
                }
            }
        }

        // Registration comes last, so a lookup by name finds the widget only after all steps above
        // succeeded; being weak, the entry can drop out once nothing else holds the widget.
        widgetStore.widgetRefs.add(new WeakReference(widget));
    }

    public Widget createWidget(String type, String text, String name, Object parent, String actionHandlerStr, ActionHandler actionHandler, HashMap<String,Object> properties) {
        if( log.debugOn ){
            log.debugWithArgs("createWidget", "type", type,
                    "text", text, "name", name,
                    "parentObjectName", parent, "actionHandlerStr", actionHandlerStr, "actionHandler",
                    actionHandler);
        }
        // Checked before any widget is built, so a missing parent never creates an orphan widget.
        if( parent==null && !"rootPanel".equals(name)) {
            throw new IllegalArgumentException("parent missing for type: " + type);
        }

        // createGuiObject throws for unknown types before anything is registered.
        Widget widget = createGuiObject(type,name);
        addWidget(widget, text, parent, actionHandlerStr, actionHandler, properties);
        return widget;
    }

    // Maps an exact, case-sensitive type string to a new widget, e.g. "cell" to CellWidget and
    // "column" to ColumnWidget; any other string throws IllegalArgumentException.
    protected Widget createGuiObject(String type, String name) {
        Widget widget;
        if( type.equals("menu") ) {
            widget = new MenuWidget(name);
        } else if( type.equals("menuitem") ) {
            widget = new MenuItemWidget(name);
        } else if( type.equals("button") ) {
            widget = new ButtonWidget(name);
        } else if( type.equals("list") ) {
            widget = new ListWidget(name);
        } else if( type.equals("item") ) {
            widget = new ItemWidget(name);
        } else if( type.equals("label") ) {
            widget = new LabelWidget(name);
        } else if( type.equals("table") ) {
            widget = new TableWidget(name);
        } else if( type.equals("row") ) {
            widget = new RowWidget(name);
        } else if( type.equals("header") ) {
            widget = new HeaderWidget(name);
        } else if( type.equals("cell") ) {
            widget = new CellWidget(name);
        } else if( type.equals("column") ) {
            widget = new ColumnWidget(name);
        } else if( type.equals("panel") ) {
            widget = new PanelWidget(name);
        } else if( type.equals("textfield") ) {
            widget = new TextFieldWidget(name);
        } else if( type.equals("slider") ) {
            widget = new SliderWidget(name);
        } else if( type.equals("splitpane") ) {
            widget = new SplitPaneWidget(name);
        } else if( type.equals("separator") ){
            widget = new SeparatorWidget(name);
        } else if( type.equals("imageview") ) {
            widget = new ImageViewWidget(name);
        } else {
            throw new IllegalArgumentException("createGuiObject: unknonw type: " + type);
        }
        return widget;
    }

    public void setString(Object uiObject, String string, String value) {
        if( log.debugOn ){
            log.debugWithArgs("setString", "guiObject", uiObject,
                    "propertyName", string, "value", value);
        }

        // Null and unprefixed values pass unchanged; "i18n.ok" becomes the bundle's "ok" entry,
        // and a missing key makes getString throw MissingResourceException.
        value = value==null||!value.startsWith("i18n.")?value:bundle.getString(value.substring("i18n.".length()));


        // Throws IllegalArgumentException when the object or name resolves to no widget.
        Widget widget=getWidget(uiObject);
        widget.setProperty(string,value);
    }

    // Null yields null; a Widget is returned as is, without checking that it is registered; a
    // String yields the first live registered widget with that name, so registry order decides
    // among duplicates; any other type throws.
    public <T extends Widget> T findWidget(Object widget_) {
        Widget widget;
        if( widget_ == null ) {
            if( log.debugOn ){
                log.debugWithArgs("findWidget", "guiObjOrName", widget_,
                        "result", null);
            }
            widget=null;
        } else
        if( widget_ instanceof Widget ) {
            if( log.debugOn ){
                log.debugWithArgs("findWidget","guiObjOrName",widget_,"result",widget_);
            }
            widget=(Widget)widget_;
        } else
        if( widget_ instanceof String) {
            String widgetName=(String)widget_;
            widget = (Widget)findWidgetProperty(new Checker() {
                @Override
                public Object check(Box result, Object o) {
                    Widget widget = (Widget)o;
                    String ownName=widget.getName();
                    // A widget that does not match returns null, so a search without a match ends
                    // with null; a match sets the flag and stops the walk.
                    if( !widgetName.equals(ownName) ) {
                        widget = null;
                    } else{
                        result.value = true;
                    }
                    return widget;
                }
            });
            if( log.debugOn ){
                log.debugWithArgs("findWidget","guiObjOrName",widget_,"result",widget);
            }

        } else {
            throw new IllegalArgumentException("unknown guiObjOrName: "+widget_);
        }

        // The cast is unchecked, so a caller that expects the wrong subtype gets a
        // ClassCastException at its own assignment.
        return (T) widget;
    }

    // Like findWidget, except that a missing widget becomes an IllegalArgumentException instead of
    // null.
    public <T extends Widget> T getWidget(Object widget) {
        T result=findWidget(widget);
        if(result == null ) {
            throw new IllegalArgumentException("widget not found: "+widget);
        }
        return result;
    }


    public Object findWidgetByName(String name) {
        // Returns null when no live widget has that name.
        return findWidget(name);
    }

    public void setBoolean(Object uiObject, String string, boolean value) {
        // Unlike setString, this does no translation and no debug logging.
        Widget widget = getWidget(uiObject);
        widget.setProperty(string,value);
    }

    public void setInteger(Object uiObject, String string, int value) {
        if( log.debugOn ){
            log.debugWithArgs("setInteger", "uiObject", uiObject,
                    "string", string, "value", value);
        }
        Widget widget=getWidget(uiObject);
        widget.setProperty(string, value);
    }

    public void addEventListener(AppPropertyListener listener) {
        // Listeners join the same bus that the registry's widget list was built with.
        eventBus.addListener(listener);
    }

    public void removeEventListener(AppPropertyListener listener) {
        eventBus.removeListener(listener);
    }
}
