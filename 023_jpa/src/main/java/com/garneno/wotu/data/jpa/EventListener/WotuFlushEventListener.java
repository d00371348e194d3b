package com.garneno.wotu.data.jpa.EventListener;

import org.hibernate.event.internal.DefaultFlushEventListener;

/**
 * Flush listener used by DataBaseRepositoryImpl.flush(SessionImpl): Hibernate's default flush
 * (auto-flush the persistence context, execute the queued actions, post-flush).
 */
public class WotuFlushEventListener extends DefaultFlushEventListener {
}
