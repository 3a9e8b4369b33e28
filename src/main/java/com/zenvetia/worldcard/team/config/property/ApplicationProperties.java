package com.zenvetia.worldcard.team.config.property;

import org.springframework.stereotype.Component;

/**
 * Application settings bean. The controllers and services that inject it read no member of it
 * yet; settings they need are read with @Value or the Environment.
 */
@Component
public class ApplicationProperties {
}
