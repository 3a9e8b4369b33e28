/*
 * Keeps the Spring application context in a static field so static code can reach it: Spring calls
 * setApplicationContext when it creates this component, and readers see null before that.
 */
package com.zenvetia.worldcard.team.Utils;

import org.springframework.beans.BeansException;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;
import org.springframework.stereotype.Component;

/**
 * Gives code that is not a Spring bean (static helpers, objects created with new) access to the
 * running application context.
 */
@Component
public class ApplicationContextProvider implements ApplicationContextAware {

    private static ApplicationContext applicationContext;

    @Override
    public void setApplicationContext(ApplicationContext context) throws BeansException {
        setContext(context);
    }

    /**
     * Both accessors lock on the class, so a context stored by Spring's startup thread is visible
     * to request threads.
     */
    private static synchronized void setContext(ApplicationContext context) {
        applicationContext = context;
    }

    /** Null until the context has started. */
    public static synchronized ApplicationContext getApplicationContext() {
        return applicationContext;
    }
}
