package com.talrelin.yak.example;

import com.talrelin.jaf.core.interfaces.IService;

import org.mule.api.lifecycle.Callable;

/**
 * The example's JAF service (user code): writes the message into the journal table.
 */
public interface JournalService extends IService, Callable {
}
