/*
 * Mule agent that embeds a Jetty server configured from etc/jetty.xml, resolved against the
 * working directory. initialise builds, configures and starts the server. stop halts it, and start
 * restarts it only when it is stopped, so start relies on initialise having set server. Each
 * failure is logged rather than thrown, so Mule's lifecycle carries on even when Jetty did not
 * come up.
 */
package com.talrelin.yak.agent;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.xml.XmlConfiguration;
import org.mule.AbstractAgent;
import org.mule.api.MuleException;
import org.mule.api.lifecycle.InitialisationException;
import org.xml.sax.SAXException;

public class Jetty7Agent extends AbstractAgent {

	private static final Log logger = LogFactory.getLog(Jetty7Agent.class);
	/**
	 * Set in initialise and shared by start and stop; null before initialise.
	 */
	private Server server;
	public Jetty7Agent()
	{
		super("Jetty7Agent");
	}
	protected Jetty7Agent(String name) {
		super(name);
	}

	public void initialise() throws InitialisationException {
		if (logger.isDebugEnabled()) {
			logger.debug("initialise() - start");
		}
		server = new Server();
		  XmlConfiguration configuration ;
		try {
			// XmlConfiguration is given a URL for the relative file; a missing or malformed file
			// surfaces as one of the exceptions logged below.
			configuration = new XmlConfiguration(new File("etc/jetty.xml").toURL());
			configuration.configure(server);
			server.start();
		} catch (MalformedURLException e) {
			// Each catch only logs; server stays assigned even if configuring or starting failed,
			// so stop and start still act on it later.
			logger.error("initialise()", e);
		} catch (SAXException e) {
			logger.error("initialise()", e);
		} catch (IOException e) {
			logger.error("initialise()", e);
		} catch (Exception e) {
			logger.error("initialise()", e);
		}
		



		if (logger.isDebugEnabled()) {
			logger.debug("initialise() - end");
		}
	}

	public void registered() {
		

	}

	public void unregistered() {
		

	}

	public void start() throws MuleException {
		// Jetty starts in initialise; a server stopped by stop() is started again here.
		if(server!=null && server.isStopped())	try {
			server.start();
		} catch (Exception e) {
			logger.error("start()", e);
		}
	}

	public void stop() throws MuleException {
		if (logger.isDebugEnabled()) {
			logger.debug("stop() - start");
		}
	// The null check covers stop being called before initialise.
	if(server!=null)	try {
		server.stop();
		} catch (Exception e) {
			logger.error("stop()", e);
		}
		if (logger.isDebugEnabled()) {
			logger.debug("stop() - end");
		}

	}

	public void dispose() {
		
		
	}
	

}
