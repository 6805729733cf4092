/*
 * Runs after configuration. It wraps every TdTaskBean the app has registered in an injected and
 * initialised TdSchedulerChkItem, keyed by the same name, and builds a TdAppChkScheduler over
 * those items. It then hands the scheduler to the service container for its lifecycle and stores
 * it on the app.
 */
package mirevel.chk;

import java.util.HashMap;
import java.util.Map;

import org.dom4j.Element;

import mirevel.annotations.AfterConfig;
import mirevel.app.IApp;
import mirevel.context.Context;
import mirevel.core.Stage;
import mirevel.core.impl.ServerImpl;
import mirevel.core.impl.ServiceContainer;
import mirevel.dsl.injector.InjectorProvider;
import mirevel.engine.AbstractApp;
import mirevel.util.ResourceLocator;

public class TdAppChkModule {

    @AfterConfig
    public void loadScheduler(Element descRoot, ServiceContainer container,
            ResourceLocator rl) {
        // The cast assumes the app instance is an AbstractApp; any other IApp fails here with a
        // ClassCastException.
        AbstractApp app = (AbstractApp) Context.getInstance(IApp.class);

        Map<Object, TdTaskBean> map = app.getMapInstance(TdTaskBean.class);



        Map<String, TdSchedulerChkItem> itemMap = new HashMap<String, TdSchedulerChkItem>();

        for (Map.Entry<Object, TdTaskBean> entry : map.entrySet()) {
            TdSchedulerChkItem tdSchedulerChkItem = new TdSchedulerChkItem();
            Context.getInstance(InjectorProvider.class).inject(tdSchedulerChkItem);
            // The map key becomes the task name, so each item's bean knows the name it is filed
            // under in itemMap.
            entry.getValue().setTaskName(String.valueOf(entry.getKey()));
            tdSchedulerChkItem.setTdTaskBean(entry.getValue());
            // init runs only after injection and after the bean is attached, so it can use both.
            tdSchedulerChkItem.init();
            itemMap.put(String.valueOf(entry.getKey()), tdSchedulerChkItem);
        }

        
        // 创建对账调度服务
        TdAppChkScheduler appscheduler = new TdAppChkScheduler(itemMap,app);
        // The locator and stage must be set before the container calls the scheduler's @Init
        // method, because getLogger reads both.
        appscheduler.setRl(Context.getInstance(ServerImpl.class).
                    getInstance(ResourceLocator.class));
            appscheduler.setStage(Context.getPrototype().
                    getInstance(Stage.class));
        
        container.configEvent(appscheduler);

        app.setInstance(TdAppChkScheduler.class, appscheduler);
    }
}
