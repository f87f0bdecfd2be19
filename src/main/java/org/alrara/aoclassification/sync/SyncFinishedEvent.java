package org.alrara.aoclassification.sync;

/**
 * This event gets posted after a sync has finished.
 */
public class SyncFinishedEvent {}
