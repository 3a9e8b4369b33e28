/*
 * Turns a WebSocketNotifyEvent and its target accounts into a Spring application event.
 * publishNoticeEvent wraps both in a WebSocketNoticeEvent whose source is the publisher and hands
 * it to the injected ApplicationEventPublisher, from which any listener for that event type
 * receives it. The publisher keeps no state of its own, and each event holds its own copy of the
 * guid list.
 */
package com.zenvetia.worldcard.team.notice.event;

import com.zenvetia.worldcard.team.websokcet.WebSocketNotifyEvent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.ApplicationEvent;
import org.springframework.context.ApplicationEventPublisher;
import org.springframework.stereotype.Component;

/**
 * Tells accounts' clients that something about their account changed (they refresh or log out).
 * Publishes a WebSocketNoticeEvent in the application context; a web-socket endpoint listening for
 * it pushes the event to the accounts' open sessions.
 */
@Component("webSocketNoticePublisher")
public class WebSocketNoticePublisher {

    private static final Logger LOG = LoggerFactory.getLogger(WebSocketNoticePublisher.class);

    @Autowired
    private ApplicationEventPublisher applicationEventPublisher;

    public void publishNoticeEvent(WebSocketNotifyEvent event, List<String> accountGuids) {
        LOG.debug("publish web socket notice {} to {}", event, accountGuids);
        applicationEventPublisher.publishEvent(new WebSocketNoticeEvent(this, event, accountGuids));
    }

    /** The event and the guids of the accounts it is for. */
    public static class WebSocketNoticeEvent extends ApplicationEvent {

        /**
         * ApplicationEvent is Serializable through EventObject, hence the fixed version id.
         */
        private static final long serialVersionUID = 1L;

        private final WebSocketNotifyEvent notifyEvent;
        private final List<String> accountGuids;

        public WebSocketNoticeEvent(Object source, WebSocketNotifyEvent notifyEvent, List<String> accountGuids) {
            super(source);
            this.notifyEvent = notifyEvent;
            // A null list becomes an empty one, so listeners need no null check. Any other list is
            // copied and wrapped, so later changes to the caller's list cannot reach listeners and
            // listeners cannot change it.
            this.accountGuids = accountGuids == null
                    ? Collections.<String>emptyList()
                    : Collections.unmodifiableList(new ArrayList<>(accountGuids));
        }

        public WebSocketNotifyEvent getNotifyEvent() {
            return notifyEvent;
        }

        public List<String> getAccountGuids() {
            return accountGuids;
        }
    }
}
