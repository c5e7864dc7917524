package com.oblerel.host;

import com.oblerel.trackerservice.TrackerService;

import org.junit.rules.ExternalResource;

/** The tracker-service stand-in for one test: started fresh before it (Host.startServer), stopped after. */
public class StandIn extends ExternalResource {

	public TrackerService service;

	@Override
	protected void before() throws Exception {
		service = Host.startServer();
	}

	@Override
	protected void after() {
		service.stop();
	}
}
