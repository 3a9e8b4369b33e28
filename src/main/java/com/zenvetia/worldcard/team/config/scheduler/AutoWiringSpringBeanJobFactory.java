/*
 * Quartz job factory that lets Spring fill each new job instance. Spring must call
 * setApplicationContext before the scheduler fires any job, because createJobInstance uses
 * beanFactory and would throw NullPointerException while it is unset.
 */
package com.zenvetia.worldcard.team.config.scheduler;

import org.quartz.spi.TriggerFiredBundle;
import org.springframework.beans.factory.config.AutowireCapableBeanFactory;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;
import org.springframework.scheduling.quartz.SpringBeanJobFactory;

/**
 * Quartz makes a new job instance for every fire. This factory hands each instance to the Spring
 * bean factory, so its @Autowired and @Value fields are filled before it runs.
 */
public class AutoWiringSpringBeanJobFactory extends SpringBeanJobFactory implements ApplicationContextAware {

    /**
     * Set once by Spring through setApplicationContext; transient only matters if the factory is
     * ever serialized.
     */
    private transient AutowireCapableBeanFactory beanFactory;

    @Override
    public void setApplicationContext(ApplicationContext applicationContext) {
        beanFactory = applicationContext.getAutowireCapableBeanFactory();
    }

    @Override
    protected Object createJobInstance(TriggerFiredBundle bundle) throws Exception {
        Object job = super.createJobInstance(bundle);
        // autowireBean injects fields without registering the job as a bean, so each fire gets a
        // fresh instance that Spring does not manage.
        beanFactory.autowireBean(job);
        return job;
    }
}
