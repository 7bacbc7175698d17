package com.evnemex.dHall;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.nio.file.Paths;

import menusite.MenuSite;

import org.junit.rules.ExternalResource;

/** Runs the menu site stand-in on 127.0.0.1:80, where the tests' hosts file sends its host. */
public class MenuSiteRule extends ExternalResource {

	private HttpServer site;

	@Override
	protected void before() throws IOException {
		site = MenuSite.start(80, Paths.get("stubs/menusite/data"));
	}

	@Override
	protected void after() {
		stop();
	}

	public void stop() {
		site.stop(0);
	}
}
